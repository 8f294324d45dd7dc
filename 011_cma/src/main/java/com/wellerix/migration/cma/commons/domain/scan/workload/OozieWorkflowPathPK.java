/*
 * Composite key class for OozieWorkflowPath, compared field by field through the generated equals
 * and hashCode.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode
public class OozieWorkflowPathPK implements Serializable {

    private Long sourceServerId;
    private String sourceClusterId;
    private String coordinatorPath;
    private String workflowPath;
}
