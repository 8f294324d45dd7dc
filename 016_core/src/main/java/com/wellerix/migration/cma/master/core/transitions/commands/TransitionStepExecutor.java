/*
 * Runs a transition step's commands, stops a running step, and moves a transition's queue of
 * scheduled steps forward. performTransitionStep runs each command in command-id order through one
 * shared TransitionCommandExecutor and reports one success or failure flag to the action service.
 * interruptTransitionStep kills command processes that have no exit code yet, then always empties
 * that transition's action queue. performNextScheduledTransitionStep is called when a step ends. A
 * completed step that is at the head of the queue is removed, and the next queued step is started
 * under a transition context that is always cleared afterwards. A failed step empties the queue
 * instead.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandFactory;
import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.quartz.SchedulerServiceProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.quartz.GlobalCommandExecutorJobListener;
import com.wellerix.migration.cma.master.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.master.core.transitions.actions.TransitionActionService;
import com.wellerix.migration.cma.master.core.transitions.actions.queue.EmptyTransitionActionQueue;
import com.wellerix.migration.cma.master.core.transitions.actions.queue.TransitionActionQueueService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.text.StringSubstitutor;
import org.quartz.SchedulerException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionStepExecutor {
  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionStepExecutor.class);

  private final TransitionStepService transitionStepService;

  private final TransitionActionService transitionActionService;

  private final TransitionActionQueueService transitionActionQueueService;

  private final TransitionContextManager transitionContextManager;

  /**
   * Package-private. It is built once in the constructor and used both to run commands and to kill
   * their processes.
   */
  final TransitionCommandExecutor transitionCommandExecutor;

  public TransitionStepExecutor(TransitionStepService transitionStepService,
                                TransitionActionService transitionActionService,
                                CommandFactory commandFactory,
                                ApplicationProperties applicationProperties,
                                TransitionCommandService transitionCommandService,
                                TransitionCommandExecutionService transitionCommandExecutionService,
                                TransitionStateService transitionStateService,
                                TransitionActionQueueService transitionActionQueueService,
                                TransitionContextManager transitionContextManager,
                                @Nullable VaultConfigProvider vaultConfigProvider,
                                SchedulerServiceProvider schedulerServiceProvider) throws SchedulerException {
    this.transitionStepService = transitionStepService;
    this.transitionActionService = transitionActionService;
    this.transitionActionQueueService = transitionActionQueueService;
    this.transitionContextManager = transitionContextManager;

    // The same TransitionCommandExecutionService instance goes into both the
    // transitionCommandExecutionService and commandExecutionService slots. Ansible settings come
    // from ApplicationProperties, and vaultConfigProvider may be null.
    this.transitionCommandExecutor = TransitionCommandExecutor.builder()
        .transitionCommandService(transitionCommandService)
        .transitionCommandExecutionService(transitionCommandExecutionService)
        .commandExecutionService(transitionCommandExecutionService)
        .transitionStateService(transitionStateService)
        .ansibleProperties(applicationProperties.getAnsible())
        .vaultConfigProvider(vaultConfigProvider)
        .schedulerServiceProvider(schedulerServiceProvider)
        .commandFactory(commandFactory)
        .build();

    // This runs after every field is assigned, so the listener gets an executor whose
    // transitionCommandExecutor is already set. A SchedulerException here propagates out of the
    // constructor and fails bean creation.
    schedulerServiceProvider.addJobListener(new GlobalCommandExecutorJobListener(this));
  }

  /**
   * Every command runs even after an earlier one returns a non-zero code, because the codes are
   * only judged once the loop ends. If performTransitionCommand throws a
   * CommandExecutionException, the rest of the commands are skipped and no user action is
   * reported.
   */
  public void performTransitionStep(String cmaHomeDir, Long transitionId, Long transitionStepId)
      throws CommandExecutionException {
    List<Integer> exitCodes = new ArrayList<>();

    TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
    TransitionPlugin transitionPlugin = transitionStep.getTransition().getTransitionType().getTransitionPlugin();
    String pluginDataDir = transitionPlugin.getDataDir();
    String pluginScriptDir = transitionPlugin.getScriptDir();

    // A null command set counts as empty. Sorting by commandId fixes the run order, so commands
    // with ids 7, 3 and 5 run as 3, 5 and 7.
    List<TransitionCommand> transitionCommands = Optional.ofNullable(transitionStep.getCommands())
        .orElse(Collections.emptySet())
        .stream()
        .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
        .toList();

    for (TransitionCommand transitionCommand : transitionCommands) {
      LOGGER.info("Executing command: {}", transitionCommand.getCommand());

      // A new substitutor is built for each command because the command id is one of its inputs,
      // along with the home, plugin data and script directories.
      StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId, pluginDataDir,
          pluginScriptDir, transitionStepId, transitionCommand.getCommandId());

      int exitCode = transitionCommandExecutor.performTransitionCommand(
          transitionCommand, substitutor, transitionStep.getExecutor());

      exitCodes.add(exitCode);
    }

    try {
      // Any non-zero code means failure: codes [0, 2, 0] give false. With no commands the list is
      // empty and allMatch returns true, so the step counts as completed.
      boolean completed = exitCodes.stream().allMatch(value -> value == 0);
      LOGGER.info("execution of the commands completed with {}", completed ? "success" : "failure");
      transitionActionService.performUserAction(transitionId, transitionStepId, completed);
    } catch (IllegalTransitionActionException e) {
      // A rejected action is only logged, so the caller sees this method return normally.
      LOGGER.warn(e.getMessage());
    }
  }

  /**
   * Only unfinished executions are killed, and the queue is cleared even if the step lookup or a
   * kill throws. That way no scheduled step starts after an interrupt.
   */
  @Transactional
  public void interruptTransitionStep(Long transitionId, Long transitionStepId) throws UnableToInterruptJobException {
    LOGGER.info("Interrupting transition step with id {}-{}", transitionId, transitionStepId);
    try {
      TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);

      // Unlike performTransitionStep, the commands are not sorted here because order does not
      // matter for killing processes.
      for (TransitionCommand transitionCommand : Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet())) {
        LastTransitionCommandExecution lastTransitionCommandExecution =
            transitionCommand.getLastTransitionCommandExecution();
        if (lastTransitionCommandExecution != null) {
          TransitionCommandExecution commandExecution = lastTransitionCommandExecution.getTransitionCommandExecution();
          if (commandExecution != null) {
            // A finished execution keeps its exit code; its pid may belong to another process by now.
            if (commandExecution.getExitCode() == null)
              transitionCommandExecutor.killProcess(commandExecution);
          } else
            LOGGER.debug("Missing last command execution for command with id {}-{}",
                transitionStepId, transitionCommand.getCommandId());
        } else
          LOGGER.debug("Missing last transition command execution for command with id {}-{}",
              transitionStepId, transitionCommand.getCommandId());
      }
    } finally {
      transitionActionQueueService.clear(transitionId);
    }
  }

  /**
   * Any state other than COMPLETED goes to the failure handling, which itself tells FAILED apart
   * from the other states.
   */
  @Transactional
  public void performNextScheduledTransitionStep(Long transitionId, Long transitionStepId) {
    TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
    if (transitionStep.getState() == TransitionStepState.COMPLETED) {
      handleIfCurrentStepCompleted(transitionId, transitionStepId);
    } else {
      handleIfCurrentStepFailed(transitionId, transitionStepId, transitionStep);
    }
  }

  /**
   * The queue head must match both the transition id and this step id before it is removed. For
   * example, if the head is step 4 and step 3 completes, only a warning is logged and the queue
   * stays as it is. EmptyTransitionActionQueue is caught here whether the queue was empty from the
   * start or became empty after the remove, when performNextTransitionStep finds nothing left to
   * start.
   */
  private void handleIfCurrentStepCompleted(Long transitionId, Long transitionStepId) {
    try {
      TransitionAction currentTransactionAction = transitionActionQueueService.element(transitionId);
      if (Objects.equals(currentTransactionAction.getTransitionId(), transitionId)
          && Objects.equals(currentTransactionAction.getTransitionStepId(), transitionStepId)) {
        transitionActionQueueService.remove(transitionId);
        performNextTransitionStep(transitionId);
      } else {
        LOGGER.warn(
            "Failed to perform the next scheduled step for the transition {} " +
                "because the current step (id: {}) does not match the head of the queue!!",
            transitionId,
            transitionStepId);
      }
    } catch (EmptyTransitionActionQueue e) {
      LOGGER.info("There is no scheduled step for the transition {}", transitionId);
    }
  }

  /**
   * The new head is only read, not removed, so it stays at the head while it runs. That lets
   * handleIfCurrentStepCompleted match it once it completes.
   */
  private void performNextTransitionStep(Long transitionId) throws EmptyTransitionActionQueue {
    TransitionAction transactionAction = transitionActionQueueService.element(transitionId);
    Long transitionStepId = transactionAction.getTransitionStepId();
    TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
    // Only a READY_TO_GO step is started. In any other state the head stays queued and only a
    // warning is logged.
    if (transitionStep.getState() == TransitionStepState.READY_TO_GO) {
      // The context is taken from the step's transition for the length of the START action. The
      // finally block clears it even when performUserAction throws.
      transitionContextManager.updateTransitionContext(transitionStep.getTransition());
      try {
        transitionActionService.performUserAction(transitionId, transitionStepId, ExecutionActionType.START);
      } finally {
        transitionContextManager.clear();
      }
    } else {
      LOGGER.warn("Failed to perform the next scheduled step (id: {}) for the transition {} because it is in state {}!!",
          transitionStepId,
          transitionId,
          transitionStep.getState());
    }
  }

  /**
   * A FAILED step drops every scheduled step of the transition. Any other unfinished state logs a
   * warning and leaves the queue as it is.
   */
  private void handleIfCurrentStepFailed(Long transitionId, Long transitionStepId, TransitionStep transitionStep) {
    if (transitionStep.getState() == TransitionStepState.FAILED) {
      transitionActionQueueService.clear(transitionId);
      LOGGER.info("Cleared the scheduled steps for the transition {} because the current step (id: {}) is failed!",
          transitionId, transitionStepId);
    } else {
      LOGGER.warn("Failed to perform the next scheduled step for the transition {} " +
              "because the current step (id: {}) is not completed! state: {} ",
          transitionId,
          transitionStepId,
          transitionStep.getState());
    }
  }
}
