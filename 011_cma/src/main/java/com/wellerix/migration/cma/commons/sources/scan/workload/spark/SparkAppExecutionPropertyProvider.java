/*
 * Declares lookups of Spark application execution properties, either by execution id and location
 * type or by transition id, plus a void operation that takes a single execution.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;

public interface SparkAppExecutionPropertyProvider {

    List<SparkAppExecutionProperty> search(Long appExecId, SparkAppLocationType childSparkAppType);

    List<SparkAppExecutionProperty> searchLabeledForTransition(Long transitionId);

    void processApplicationMasterSparkAppExecutionProperties(SparkAppExecution amExecution);
}
