/*
 * Not-found error for a plan's Spark app execution, built from the plan id and execution id.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanSparkAppExecutionNotFoundException extends NotFoundException {

    public PlanSparkAppExecutionNotFoundException(Long planId, String executionId) {
        // For example, plan id 7 and execution id "app-1" give "...Plan ID: 7 and Execution ID:
        // app-1". A null plan id prints as "null".
        super("Spark App Execution not found for Plan ID: %d and Execution ID: %s".formatted(planId, executionId));
    }
}
