/*
 * Runs every command of a transition step in list order, collects the exit codes, and reports the
 * step as completed to the action service only if all of them are zero. Interrupting a step kills
 * the OS process of each command's last execution that has a pid but no exit code yet, then always
 * empties the transition's action queue. Scheduling the next step works off the head of that
 * per-transition queue. If the current step is COMPLETED and matches the head, the head is removed
 * and the new head's step is started when it is READY_TO_GO. If the current step is FAILED, the
 * queue is cleared. The queue keyed by transition id is the state these paths share: interruption
 * and failure empty it, and completion advances it.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionService;
import com.wellerix.migration.am2cm.server.transitions.actions.queue.EmptyTransitionActionQueue;
import com.wellerix.migration.am2cm.server.transitions.actions.queue.TransitionActionQueueService;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.commons.utils.ProcessUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Executes the commands of a transition step, interrupts running steps
 * and starts the next scheduled step of a transition.
 */
@Service
public class TransitionStepExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionStepExecutor.class);

    /**
     * Format of the command line that sends the default kill signal to a process; %d receives the
     * Long pid read from the command's last execution.
     */
    public static final String KILL_PID_COMMAND = "kill %d";

    private final TransitionStepService transitionStepService;

    private final TransitionActionService transitionActionService;

    private final TransitionActionQueueService transitionActionQueueService;

    /**
     * Package-private and built in the constructor instead of being injected. The Ansible settings
     * and the command, execution and state services reach only this object.
     */
    final TransitionCommandExecutor transitionCommandExecutor;


    /**
     * Only the step, action and queue services are kept as fields; the remaining parameters go
     * only to the TransitionCommandExecutor created here.
     */
    public TransitionStepExecutor(
            TransitionStepService transitionStepService,
            TransitionActionService transitionActionService,
            ApplicationProperties applicationProperties,
            TransitionCommandService transitionCommandService,
            TransitionCommandExecutionService transitionCommandExecutionService,
            TransitionStateService transitionStateService,
            TransitionActionQueueService transitionActionQueueService) {

        this.transitionStepService = transitionStepService;
        this.transitionActionService = transitionActionService;
        this.transitionActionQueueService = transitionActionQueueService;
        this.transitionCommandExecutor = new TransitionCommandExecutor(
                transitionCommandExecutionService,
                applicationProperties.getAnsible(),
                transitionCommandService,
                transitionStateService
        );

    }

    /**
     * A nonzero exit code does not stop later commands; every command runs, and the outcome is
     * decided only after the loop. A CommandExecutionException from any command propagates
     * immediately, so no user action is reported for the step. Example: exit codes [0, 2, 0] give
     * completed = false, and performUserAction is called with false.
     */
    public void performTransitionStep(String am2cmRootDir, Long transitionId, Long transitionStepId) throws CommandExecutionException {

        List<Integer> exitCodes = new ArrayList<>();
        TransitionStep transitionStep =
                transitionStepService.getTransitionStep(transitionId, transitionStepId);

        TransitionPlugin transitionPlugin = transitionStep.getTransition()
                .getTransitionType()
                .getTransitionPlugin();
        String pluginDataDir = transitionPlugin.getDataDir();
        String pluginScriptDir = transitionPlugin.getScriptDir();

        for (int i = 0; i < transitionStep.getCommands().size(); i++) {
            TransitionCommand transitionCommand = transitionStep.getCommands().get(i);
            LOGGER.info("Executing command: {}", transitionCommand.getCommand());

            // The substitutor is rebuilt for each command because its variables include the
            // command id, next to the root, transition, plugin data and script dirs and step id.
            StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(
                    am2cmRootDir, transitionId, pluginDataDir, pluginScriptDir, transitionStepId, transitionCommand.getCommandId());

            int exitCode = transitionCommandExecutor.performTransitionCommand(transitionCommand, substitutor);
            exitCodes.add(exitCode);
        }

        // allMatch on an empty list is true, so a step with no commands is reported as completed.
        // If the action service rejects the result with IllegalTransitionActionException, that is
        // only logged as a warning and the method returns normally.
        try {
            boolean completed = exitCodes.stream().allMatch(value -> value == 0);
            LOGGER.info("execution of the commands completed with {}", completed ? "success" : "failure");
            transitionActionService.performUserAction(transitionId, transitionStepId, completed);
        } catch (IllegalTransitionActionException e) {
            LOGGER.warn(e.getMessage());
        }
    }

    /**
     * Kills only commands whose last execution exists, has a pid and has no exit code; each
     * missing link is logged at debug level and that command is skipped.
     */
    @Transactional
    public void interruptTransitionStep(Long transitionId, Long transitionStepId) throws CommandExecutionException {
        LOGGER.info("Interrupting transition step with id {}-{}", transitionId, transitionStepId);

        try {
            TransitionStep transitionStep =
                    transitionStepService.getTransitionStep(transitionId, transitionStepId);
            for (TransitionCommand transitionCommand : transitionStep.getCommands()) {
                LastTransitionCommandExecution lastTransitionCommandExecution = transitionCommand.getLastTransitionCommandExecution();
                if (lastTransitionCommandExecution == null) {
                    LOGGER.debug("Missing last transition command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                TransitionCommandExecution commandExecution = lastTransitionCommandExecution.getCommandExecution();
                if (commandExecution == null) {
                    LOGGER.debug("Missing last command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                Long pid = commandExecution.getPid();
                if (pid == null) {
                    LOGGER.debug("Missing pid in last command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                // A recorded exit code means the process has already ended, so sending kill to
                // that pid is skipped.
                if (commandExecution.getExitCode() != null) {
                    LOGGER.debug("Last command execution for command with id {}-{} has already terminated", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }

                // A nonzero kill exit code is only logged and the loop continues. An IOException
                // stops the remaining kills. An interrupt while waiting is logged, the thread's
                // interrupt flag is restored and the loop moves on.
                try {
                    Process process = ProcessUtils.createProcess(String.format(KILL_PID_COMMAND, pid));
                    // Blocks until the kill command itself exits. Its exit code is only logged and
                    // does not tell whether the target process has stopped.
                    int exitCode = process.waitFor();
                    LOGGER.info("killing pid process {} is finished with exit code {}!", pid, exitCode);
                } catch (IOException e) {
                    throw new CommandExecutionException(e);
                } catch (InterruptedException e) {
                    LOGGER.warn("Interrupted while waiting for the kill of pid process {}", pid);
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            // Runs even when loading the step fails or an IOException ends the loop, so a later
            // call to performNextScheduledTransitionStep finds an empty queue and starts nothing.
            transitionActionQueueService.clear(transitionId);
        }

    }

    /**
     * Branches on the step's stored state. COMPLETED advances the queue; every other state goes to
     * the failure handler, which clears the queue only for FAILED.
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
     * The head must match both the transition id and the step id before it is removed. For
     * example, with head (7, 3), a call for (7, 3) removes it and looks at the next head, while a
     * call for (7, 4) only warns and leaves the queue untouched. An empty queue at either read
     * ends in the info log below.
     */
    private void handleIfCurrentStepCompleted(Long transitionId, Long transitionStepId) {
        try {
            TransitionAction currentTransactionAction = transitionActionQueueService.element(transitionId);

            if (Objects.equals(currentTransactionAction.getTransitionId(), transitionId) &&
                    Objects.equals(currentTransactionAction.getTransitionStepId(), transitionStepId)) {
                transitionActionQueueService.remove(transitionId);
                // Throws EmptyTransitionActionQueue when the removed action was the last one; the
                // catch below treats that as having no scheduled step.
                performNextTransitionStep(transitionId);

            } else {
                LOGGER.warn("Failed to perform the next scheduled step for the transition {} " +
                        "because the current step (id: {}) does not match the head of the queue!!", transitionId, transitionStepId);
            }
        } catch (EmptyTransitionActionQueue e) {
            LOGGER.info("There is no scheduled step for the transition {}", transitionId);
        }
    }

    /**
     * Peeks at the new head without removing it. That action stays queued until its own step
     * completes and handleIfCurrentStepCompleted removes it.
     */
    private void performNextTransitionStep(Long transitionId) throws EmptyTransitionActionQueue {
        TransitionAction transactionAction = transitionActionQueueService.element(transitionId);
        Long transitionStepId = transactionAction.getTransitionStepId();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);

        // Only a READY_TO_GO step gets a START action. In any other state the step is left queued
        // and a warning is logged, so nothing retries it here.
        if (transitionStep.getState() == TransitionStepState.READY_TO_GO) {
            transitionActionService.performUserAction(transitionId, transitionStepId, TransitionActionType.START);
        } else {
            LOGGER.warn("Failed to perform the next scheduled step (id: {}) for the transition {} " +
                    "because it is in state {}!!", transitionStepId, transitionId, transitionStep.getState());
        }
    }

    /**
     * FAILED discards every queued action for the transition. Any other non-COMPLETED state only
     * logs a warning and keeps the queue as is.
     */
    private void handleIfCurrentStepFailed(Long transitionId, Long transitionStepId, TransitionStep transitionStep) {
        if (transitionStep.getState() == TransitionStepState.FAILED) {
            transitionActionQueueService.clear(transitionId);
            LOGGER.info("Cleared the scheduled steps for the transition {} because the current step (id: {}) is failed!", transitionId, transitionStepId);
        } else {
            LOGGER.warn("Failed to perform the next scheduled step for the transition {} " +
                    "because the current step (id: {}) is not completed! state: {} ", transitionId, transitionStepId, transitionStep.getState());
        }
    }
}
