/*
 * Converts a stored transition execution into the view that the REST layer returns. It pairs the
 * command of the linked source execution with the transition's own edited command and its
 * generated command.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;

public class SparkTransitionAppExecutionMapper {

    /**
     * The record must have a linked source execution that has a formatted form, since the source
     * command is read through both links.
     */
    public static SparkTransitionAppExecutionView toSparkTransitionAppExecutionView(SparkTransitionAppExecution sparkTransitionAppExecution) {
        return SparkTransitionAppExecutionView.builder()
                .transitionId(sparkTransitionAppExecution.getTransitionId())
                .executionId(sparkTransitionAppExecution.getExecutionId())
                .sourceCommand(sparkTransitionAppExecution.getSparkAppExecution().getSparkFormattedAppExecution().getExecutionCommand())
                .targetCommand(sparkTransitionAppExecution.getExecutionCommand())
                .generatedCommand(sparkTransitionAppExecution.getGeneratedCommand())
                .build();
    }

}
