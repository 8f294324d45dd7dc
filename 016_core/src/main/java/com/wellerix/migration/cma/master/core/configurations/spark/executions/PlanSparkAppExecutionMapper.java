/*
 * Static helper that turns a persisted PlanSparkAppExecution into the PlanSparkAppExecutionView
 * returned by the REST endpoints, copying the plan id, plan version and execution id along with
 * three command strings.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;

public class PlanSparkAppExecutionMapper {

    private PlanSparkAppExecutionMapper() {
        // Utility class, not meant to be instantiated
    }

    public static PlanSparkAppExecutionView toPlanSparkAppExecutionView(PlanSparkAppExecution planSparkAppExecution) {
        return PlanSparkAppExecutionView.builder()
                .planId(planSparkAppExecution.getPlanId())
                .planVersionNo(planSparkAppExecution.getPlanVersionNo())
                .executionId(planSparkAppExecution.getExecutionId())
                .sourceCommand(planSparkAppExecution.getSparkAppExecution().getFormattedExecutionCommand())
                .targetCommand(planSparkAppExecution.getExecutionCommand())
                .generatedCommand(planSparkAppExecution.getGeneratedCommand())
                .build();
    }
}
