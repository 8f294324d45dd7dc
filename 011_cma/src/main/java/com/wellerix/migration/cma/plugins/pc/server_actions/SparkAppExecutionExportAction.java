/*
 * Pre-action that exports the Spark application executions for a transition by passing the
 * transition id to SparkAppExecutionExporter; the step id is not used.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.plugins.pc.export.spark.SparkAppExecutionExporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SparkAppExecutionExportAction implements TransitionServerAction {

  private final Logger LOGGER = LoggerFactory.getLogger(SparkAppExecutionExportAction.class);
  private final SparkAppExecutionExporter sparkExecutionExporter;

  public SparkAppExecutionExportAction(SparkAppExecutionExporter sparkExecutionExporter) {
    this.sparkExecutionExporter = sparkExecutionExporter;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.PRE_ACTION;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {
    LOGGER.info("Exporting of spark executions");
    // There is no check here for an earlier export, so each run calls the exporter again, and any
    // exception it throws propagates to the caller.
    sparkExecutionExporter.exportSparkExecutions(transitionId);
  }
}
