/*
 * Runs one transition command through the shared command-executor base class and supplies the
 * transition-specific parts: log file locations, the data path, a database row per run, and
 * throttled state publishing. performTransitionCommand stores the command and resets the publish
 * timer before running. The overridden hooks read that stored command to fill the execution row
 * and update the command's last execution id. Each call overwrites both fields.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.master.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;

import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuperBuilder
public class TransitionCommandExecutor extends AbstractCommandExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCommandExecutor.class);

  /**
   * Must be set, by performTransitionCommand or the setter, before
   * createOrUpdateCommandExecutionEntry runs, because that method reads its ids.
   */
  @Setter
  private TransitionCommand transitionCommand;

  /**
   * Time of the last state publish, reset at the start of each run and used to throttle
   * publishCurrentState.
   */
  private LocalDateTime lastPublishTime;

  private final TransitionCommandExecutionService transitionCommandExecutionService;

  private final TransitionCommandService transitionCommandService;

  private final TransitionStateService transitionStateService;

  public int performTransitionCommand(TransitionCommand transitionCommand,
      StringSubstitutor substitutor, ExecutorType executor) throws CommandExecutionException {
    try {
      this.transitionCommand = transitionCommand;
      this.lastPublishTime = LocalDateTime.now();
      // A null executor falls back to ANSIBLE. ANSIBLE runs the command text with the substitutor,
      // while JAVA runs the command template without it.
      executor = executor == null ? ExecutorType.ANSIBLE : executor;
      return switch (executor) {
        case ANSIBLE -> super.performAnsibleCommand(transitionCommand.getCommand(), substitutor);
        case JAVA -> super.performJavaCommand(transitionCommand.getCommandTemplate());
      };
    } catch (Exception e) {
      LOGGER.error(
          "An error occurred while executing the {} transitionCommand of transition-step {} in transition {} !",
          transitionCommand.getCommandId(), transitionCommand.getTransitionStepId(),
          transitionCommand.getTransitionId());
      throw new CommandExecutionException(e);
    }

  }

  @Override
  protected File getOutputFile(final StringSubstitutor substitutor) {
    // Both log files use the transition data settings: the file name comes from its log section
    // and is passed to FileUtils with the substitutor.
    return FileUtils.getTransitionLogFile(substitutor,
        ansibleProperties.getTransitionData().getLog().getOutFileName(),
        ansibleProperties.getTransitionData());
  }

  @Override
  protected File getErrorFile(final StringSubstitutor substitutor) {
    return FileUtils.getTransitionLogFile(substitutor,
        ansibleProperties.getTransitionData().getLog().getErrorFileName(),
        ansibleProperties.getTransitionData());
  }

  @Override
  protected CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile,
      File errorFile, Long pid) {
    // Each call inserts a new execution row and then points the command's last execution id at
    // that row, so the command always refers to its latest run.
    Long transitionStepId = transitionCommand.getTransitionStepId();
    Long commandId = transitionCommand.getCommandId();
    TransitionCommandExecution currentCommandExecution = createTransitionCommandExecution(commandId,
        outputFile, errorFile, pid, transitionStepId);
    // The command object is attached to the returned entity after it has been saved.
    currentCommandExecution.setTransitionCommand(transitionCommand);
    transitionCommandService.updateLastCommandExecutionId(TransitionCommandPK.builder()
        .transitionStepId(transitionStepId)
        .commandId(commandId)
        .build(), currentCommandExecution.getId());
    LOGGER.debug("transitionId: {}, transitionStepId: {}, currentExecutionId: {}, pid = {}",
        transitionCommand.getTransitionId(), transitionStepId, currentCommandExecution.getId(),
        pid);
    return currentCommandExecution;
  }

  private TransitionCommandExecution createTransitionCommandExecution(Long commandId,
      File outputFile, File errorFile, Long pid, Long transitionStepId) {
    return transitionCommandExecutionService.createCommandExecution(
        TransitionCommandExecutionService.CreateTransitionCommandExecution.builder()
            .transitionStepId(transitionStepId)
            .commandId(commandId)
            .outputFile(outputFile != null ? outputFile.getAbsolutePath() : null)
            .errorFile(errorFile != null ? errorFile.getAbsolutePath() : null)
            .pid(pid)
            .build());
  }

  @Override
  protected void publishCurrentState() {
    // Publishes at most once per five whole seconds. For example, calls 2s and 4.9s after the last
    // publish do nothing, because getSeconds truncates 4.9 to 4. A call at 6s publishes and
    // restarts the interval.
    Duration duration = Duration.between(this.lastPublishTime, LocalDateTime.now());
    if (duration.getSeconds() >= 5L) {
      this.lastPublishTime = LocalDateTime.now();
      this.transitionStateService.publishCurrentState();
      LOGGER.debug("publish the partial state of the command execution");
    }
  }

  @Override
  protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
    // Ansible runs for transitions use the path from the transition data section of the
    // properties.
    return ansibleProperties.getTransitionData().getPath();
  }

}
