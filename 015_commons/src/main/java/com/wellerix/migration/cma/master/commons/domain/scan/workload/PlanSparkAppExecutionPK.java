/*
 * Holds the composite key of PlanSparkAppExecution; @IdClass needs these field names to match its
 * @Id fields, and @Data supplies value-based equals and hashCode.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlanSparkAppExecutionPK implements Serializable{
    private Long planId;
    
    private Integer planVersionNo;

    private Long serverId;

    private String clusterId;

    private String executionId;
}
