/*
 * Declares two operations: creating a transition Spark app execution from a transition id and a
 * scanned execution, and listing the executions held for a transition id.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;

import java.util.List;

public interface SparkTransitionAppExecutionProvider {
    SparkTransitionAppExecution createTransitionAppExecution(Long transitionId, SparkAppExecution appExecution);

    List<SparkTransitionAppExecution> getTransitionAppExecutions(Long transitionId);
}
