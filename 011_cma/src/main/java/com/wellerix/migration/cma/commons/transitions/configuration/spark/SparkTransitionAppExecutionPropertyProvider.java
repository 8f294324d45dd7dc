/*
 * Declares two operations on a transition's Spark execution properties: creating them from a map
 * keyed by scanned property, and initialising execution commands from the properties of a
 * transition id.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Map;

public interface SparkTransitionAppExecutionPropertyProvider {
    List<SparkTransitionAppExecutionProperty> createTransitionProperties(Transition transition, Map<SparkAppExecutionProperty, String> transitionProperties);

    void initTransitionExecutionCommandsFromProperties(Long transitionId);
}
