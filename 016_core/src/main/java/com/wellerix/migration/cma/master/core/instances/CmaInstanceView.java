/*
 * Data carrier returned by the instances endpoints. Lombok supplies the builder used by the
 * mapper, getters, setters, equals, hashCode and both constructors.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CmaInstanceView {

    private String instanceId;
    private CmaInstanceType instanceType;
    private CmaInstanceStatus instanceStatus;
    private String instanceUrl;

}
