/*
 * Not-found error for a single plan execution property, identified by plan, execution and sequence
 * id.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class PlanSparkAppExecutionPropertyNotFoundException extends NotFoundException {

    public PlanSparkAppExecutionPropertyNotFoundException(Long planId, String executionId, String sequenceId) {
        // The plan id is formatted with %d, and a null id prints as "null".
        super("Property with sequenceId %s not found for execution %s in plan %d".formatted(sequenceId, executionId, planId));
    }
}
