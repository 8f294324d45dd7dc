/*
 * Declares one factory method that pairs a scanned Spark application execution with a formatted
 * script and returns the formatted execution record.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkFormattedAppExecution;

public interface SparkFormattedAppExecutionProvider {
    SparkFormattedAppExecution createFormattedSparkAppExecution(SparkAppExecution appExecution,
                                                                String formattedScript);
}
