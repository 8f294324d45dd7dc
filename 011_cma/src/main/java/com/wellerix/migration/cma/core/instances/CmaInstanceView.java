/*
 * Response shape for one CMA instance, filled by CmaInstanceMapper from the entity. Lombok
 * supplies accessors, equals and hashCode, a builder, and both an empty and an all-fields
 * constructor.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CmaInstanceView {

    private String instanceId;

    private CmaInstanceType instanceType;

    private CmaInstanceStatus instanceStatus;

    private String instanceUrl;

    private String managedServerUrl;
}
