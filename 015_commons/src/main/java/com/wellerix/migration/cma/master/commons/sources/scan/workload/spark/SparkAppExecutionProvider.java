/*
 * Declares a set-valued lookup of Spark application executions, narrowed by server id, cluster id
 * and a collection of execution ids.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.spark;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;

import java.util.Collection;
import java.util.Set;

/**
 * Reads scanned Spark application executions.
 */
public interface SparkAppExecutionProvider {

    Set<SparkAppExecution> getSparkAppExecutions(Long serverId, String clusterId, Collection<String> executionIds);
}
