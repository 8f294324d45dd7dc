/*
 * Composite key class for SparkAppExecutionLabels. @Data gives equals and hashCode over all five
 * fields, and these decide whether two keys name the same row.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of SparkAppExecutionLabels: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkAppExecutionLabelsPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
    private Long serverId;
    private String clusterId;
    private String executionId;
}
