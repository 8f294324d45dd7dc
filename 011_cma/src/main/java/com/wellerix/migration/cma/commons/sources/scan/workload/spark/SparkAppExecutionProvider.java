/*
 * Declares one lookup that returns the Spark application executions for a given transition id.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;

import java.util.List;

public interface SparkAppExecutionProvider {

    List<SparkAppExecution> searchLabeledForTransition(Long transitionId);
}
