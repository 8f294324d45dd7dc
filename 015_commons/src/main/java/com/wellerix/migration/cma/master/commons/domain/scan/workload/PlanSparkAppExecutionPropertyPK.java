/*
 * Composite key class named by the entity's @IdClass; its six fields must match the entity's @Id
 * fields by name and type.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PlanSparkAppExecutionPropertyPK implements Serializable {
    private Long planId;
    private Integer planVersionNo;
    private Long serverId;
    private String clusterId;
    private String executionId;
    private String sequenceId;

    /**
     * JPA needs this no-argument constructor alongside the all-arguments one.
     */
    public PlanSparkAppExecutionPropertyPK(){}
}
