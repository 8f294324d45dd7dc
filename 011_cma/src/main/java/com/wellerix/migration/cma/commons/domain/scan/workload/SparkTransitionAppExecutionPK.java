/*
 * Composite key of SparkTransitionAppExecution, allowing one row per execution id within a
 * transition.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SparkTransitionAppExecutionPK implements Serializable {
    private Long transitionId;
    private String executionId;
}
