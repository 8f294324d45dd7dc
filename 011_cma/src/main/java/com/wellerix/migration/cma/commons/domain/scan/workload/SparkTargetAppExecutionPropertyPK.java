/*
 * Composite key for SparkTargetAppExecutionProperty. Field names and types must match that
 * entity's six @Id fields, and Lombok @Data supplies the equals and hashCode used to identify
 * rows.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite primary key class for Spark target app execution properties
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkTargetAppExecutionPropertyPK implements Serializable {

    private Long sourceServerId;

    private Long targetServerId;

    private String sourceClusterId;

    private String targetClusterId;

    private String executionId;

    private String sequenceId;

}
