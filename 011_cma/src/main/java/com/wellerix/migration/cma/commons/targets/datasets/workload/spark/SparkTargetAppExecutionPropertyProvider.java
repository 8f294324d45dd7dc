/*
 * Read contract for Spark target app execution properties, fetched either for a whole transition
 * or narrowed by target, cluster, app, property hash and property name.
 */
package com.wellerix.migration.cma.commons.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

public interface SparkTargetAppExecutionPropertyProvider {
    List<SparkTargetAppExecutionProperty> getAllSparkTargetAppExecutionProperty(Transition transition);

    List<SparkTargetAppExecutionProperty> getAllSparkTargetAppExecutionProperty(Long targetId, String clusterId, Long appId, String propertyHash, String propertyName);
}
