/*
 * Runs the Spark script export as a cluster command within a transition. It accepts only
 * transition command executions, takes the transition id from the transition command, hands it to
 * SparkAppExecutionExporter and returns null instead of a job key.
 */
package com.wellerix.migration.cma.master.core.workloads.spark;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;

import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SparkAppExecutionExportAction implements ClusterJavaCommand {

    private final Logger LOGGER = LoggerFactory.getLogger(SparkAppExecutionExportAction.class);
    private final SparkAppExecutionExporter sparkExecutionExporter;

    public SparkAppExecutionExportAction(SparkAppExecutionExporter sparkExecutionExporter) {
        this.sparkExecutionExporter = sparkExecutionExporter;
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // The pattern match both checks the type and binds the cast instance used to reach the
        // transition id.
        if (commandExecution instanceof TransitionCommandExecution executionInstance) {
            Long transitionId = executionInstance.getTransitionCommand().getTransitionId();
            LOGGER.info("Exporting of spark executions");
            sparkExecutionExporter.exportSparkExecutions(transitionId);
            return null;
        } else {
            // Any other execution type is rejected, because without a transition command there is
            // no transition id to export.
            throw new CommandExecutionException("Should be run as part of a transition");
        }
    }
}
