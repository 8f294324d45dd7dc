/*
 * Implements ClusterCommandExecutionProvider by logging only. appendLogContents writes output and
 * error text to SLF4J, and every other callback stores nothing: it returns null or false, or does
 * nothing, so no execution state can ever be read back.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Minimal SLF4J logging implementation of ClusterCommandExecutionProvider */
public class Slf4jCommandExecutionService implements ClusterCommandExecutionProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(Slf4jCommandExecutionService.class);

  @Override
  public ClusterCommandExecution getCommandExecution(Long commandExecutionId) {
    // No execution record is kept, so lookups by any id return null.
    return null;
  }

  @Override
  public void appendLogContents(Long id, String outputContent, String errorContent) {
    // Null or empty text is skipped, standard output goes to info and error output to error, and
    // the id is not used.
    if (outputContent != null && !outputContent.isEmpty()) {
      LOGGER.info(outputContent);
    }
    if (errorContent != null && !errorContent.isEmpty()) {
      LOGGER.error(errorContent);
    }
  }

  @Override
  public void updateExitCode(Long id, int exitCode) {
    // do nothing
  }

  @Override
  public ClusterCommandExecution updateClusterCommandExecution(
      Long commandExecutionId,
      ClusterCommandExecutionState state,
      Integer numOfSucceed,
      Integer numOfFailed) {
    return null;
  }

  @Override
  public ClusterCommandExecution generateCommandAnsible(Long commandExecutionId) {
    return null;
  }

  @Override
  public void publishCommandExecutionState(Long commandExecutionId) {
    // do nothing
  }

  @Override
  public boolean checkClusterCommandExecution(Long clusterCommandExecutionId) {
    // Returns false for every id.
    return false;
  }
}
