/*
 * Declares a lookup of the Spark application execution entries that belong to one transition,
 * selected by the transition's id.
 */
package com.wellerix.migration.cma.master.commons.configurations.spark;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;

import java.util.List;

/**
 * Provides the PlanSparkAppExecution entries of a transition.
 */
public interface PlanSparkAppExecutionProvider {

    List<PlanSparkAppExecution> getPlanSparkAppExecutionsByTransitionId(Long id);

}
