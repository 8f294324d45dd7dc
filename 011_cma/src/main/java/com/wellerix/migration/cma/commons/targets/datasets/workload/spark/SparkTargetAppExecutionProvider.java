/*
 * Contract for Spark target app executions: one method saves transition executions as target
 * executions and returns them, and the other looks them up by an app execution id.
 */
package com.wellerix.migration.cma.commons.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;

import java.util.List;

public interface SparkTargetAppExecutionProvider {
    List<SparkTargetAppExecution> saveTargetAppExecutions(List<SparkTransitionAppExecution> appExecutions);

    List<SparkTargetAppExecution> getTargetAppExecutions(Long appExecutionId);
}
