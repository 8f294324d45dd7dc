/*
 * Composite key that OozieWorkflowPath names through its IdClass annotation. The four fields must
 * match that entity's Id fields in name and type, and Lombok's equals and hashCode compare all
 * four.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * This is the composite id for OozieWorkflowPath table.
 */
@EqualsAndHashCode
@NoArgsConstructor
public class OozieWorkflowPathPK implements Serializable {

    private Long serverId;

    private String clusterId;

    private String coordinatorPath;

    private String workflowPath;

}
