/*
 * Pairs an execution id with its app names for listing a transition's executions.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SparkTransitionAppExecutionMetadataView {
    private String executionId;
    private String appNames;
}
