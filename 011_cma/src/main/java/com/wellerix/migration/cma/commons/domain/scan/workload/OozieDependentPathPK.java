/*
 * The composite primary-key class for OozieDependentPath. It gets equality from all four fields,
 * which must match that entity's @Id fields.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class OozieDependentPathPK implements Serializable {

    private Long sourceServerId;
    private String sourceClusterId;
    private String workflowPath;
    private String dependentPath;
}
