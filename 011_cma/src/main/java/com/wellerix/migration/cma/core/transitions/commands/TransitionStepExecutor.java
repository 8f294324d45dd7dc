/*
 * Runs every command of a transition step in order and then reports success or failure as a user
 * action. It interrupts a step by killing processes that are still running and clearing the
 * transition's action queue. After a step ends, it starts the next queued step or clears the queue
 * when the step failed. The queue holds scheduled actions per transition, and its head is the step
 * being worked on. A single command executor is built in the constructor rather than injected; it
 * holds per-command state, so its commands run one at a time.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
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
import com.wellerix.migration.cma.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.core.transitions.actions.TransitionActionService;
import com.wellerix.migration.cma.core.transitions.actions.queue.EmptyTransitionActionQueue;
import com.wellerix.migration.cma.core.transitions.actions.queue.TransitionActionQueueService;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.text.StringSubstitutor;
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
     * Package-private and built here, not a Spring bean; it is shared by every call on this
     * service.
     */
    final TransitionCommandExecutor transitionCommandExecutor;

    public TransitionStepExecutor(TransitionStepService transitionStepService, TransitionActionService transitionActionService, ApplicationProperties applicationProperties, TransitionCommandService transitionCommandService, TransitionCommandExecutionService transitionCommandExecutionService, TransitionStateService transitionStateService, TransitionActionQueueService transitionActionQueueService, TransitionContextManager transitionContextManager,@Nullable VaultConfigProvider vaultConfigProvider) {
        this.transitionStepService = transitionStepService;
        this.transitionActionService = transitionActionService;
        this.transitionActionQueueService = transitionActionQueueService;
        this.transitionContextManager = transitionContextManager;
        this.transitionCommandExecutor = new TransitionCommandExecutor(transitionCommandExecutionService, applicationProperties.getAnsible(), transitionCommandService,transitionStateService,vaultConfigProvider);
    }

    /**
     * Runs the commands one after another, and each call returns only with its exit code. A
     * nonzero code does not stop later commands. The step counts as completed only if every code
     * is 0: for example [0, 2, 0] gives failure, while a step with no commands gives success,
     * because allMatch on an empty list is true. An exception from a command propagates and skips
     * the user action.
     */
    public void performTransitionStep(String am2cmRootDir,Long transitionId, Long transitionStepId) throws CommandExecutionException {
        List<Integer> exitCodes = new ArrayList<>();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        TransitionPlugin transitionPlugin = transitionStep.getTransition().getTransitionType().getTransitionPlugin();
        String pluginDataDir = transitionPlugin.getDataDir();
        String pluginScriptDir = transitionPlugin.getScriptDir();

        // A null command set is treated as empty. Sorting by command id gives a fixed order, so
        // ids 3, 1, 2 run as 1, 2, 3.
        List<TransitionCommand> transitionCommands = Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).stream()
                .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                .collect(Collectors.toList());
        for (int i = 0; i < transitionCommands.size(); i++) {
            TransitionCommand transitionCommand = transitionCommands.get(i);
            LOGGER.info("Executing command: {}", transitionCommand.getCommand());
            // A substitutor is built per command because its variables include the command id.
            StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir,transitionId, pluginDataDir, pluginScriptDir, transitionStepId, transitionCommand.getCommandId());
            int exitCode = transitionCommandExecutor.performTransitionCommand(transitionCommand, substitutor);
            exitCodes.add(exitCode);
        }

        try {
            boolean completed = exitCodes.stream().allMatch(value -> value == 0);
            LOGGER.info("execution of the commands completed with {}", completed ? "success" : "failure");
            // A rejected action is only logged as a warning and not propagated, so the caller does
            // not learn of it.
            transitionActionService.performUserAction(transitionId,transitionStepId,completed);
        } catch (IllegalTransitionActionException e) {
            LOGGER.warn(e.getMessage());
        }
    }

    @Transactional
    public void interruptTransitionStep(Long transitionId, Long transitionStepId) throws CommandExecutionException {
        LOGGER.info("Interrupting transition step with id {}-{}", transitionId, transitionStepId);
        try {
            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
            // Commands are visited in set order here; unlike execution, the order does not matter.
            for (TransitionCommand transitionCommand: Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet())) {
                LastTransitionCommandExecution lastTransitionCommandExecution = transitionCommand.getLastTransitionCommandExecution();
                // Commands that never ran have no link and are skipped.
                if (lastTransitionCommandExecution == null) {
                    LOGGER.debug("Missing last transition command execution for command with id {}-{}",
                            transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                TransitionCommandExecution commandExecution = lastTransitionCommandExecution.getCommandExecution();
                if (commandExecution==null) {
                    LOGGER.debug("Missing last command execution for command with id {}-{}",
                            transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                // A finished execution keeps its exit code; its pid may belong to another process by now.
                if (commandExecution.getExitCode() != null) {
                    LOGGER.debug("Last command execution for command with id {}-{} has already terminated",
                            transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                transitionCommandExecutor.killProcess(commandExecution);
            }
        } finally {
            // The finally block clears the queue even if a lookup or kill throws, so no scheduled
            // step follows an interrupted one.
            transitionActionQueueService.clear(transitionId);
        }
    }

    @org.springframework.transaction.annotation.Transactional
    public void performNextScheduledTransitionStep(Long transitionId, Long transitionStepId) {
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        if (transitionStep.getState()==TransitionStepState.COMPLETED) {
            handleIfCurrentStepCompleted(transitionId, transitionStepId);
        } else {
            handleIfCurrentStepFailed(transitionId, transitionStepId, transitionStep);
        }
    }

    private void handleIfCurrentStepCompleted(Long transitionId, Long transitionStepId) {
        try {
            TransitionAction currentTransactionAction = transitionActionQueueService.element(transitionId);
            // The queue advances only when its head is the step that just finished; otherwise it
            // logs a warning and leaves the queue untouched.
            if (Objects.equals(currentTransactionAction.getTransitionId(), transitionId) && Objects.equals(currentTransactionAction.getTransitionStepId(), transitionStepId)) {
                // Drops the finished step, so the new head is the step to start.
                transitionActionQueueService.remove(transitionId);
                performNextTransitionStep(transitionId);
            } else {
                LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) does not match the head of the queue!!", transitionId, transitionStepId);
            }
        } catch (EmptyTransitionActionQueue e) {
            LOGGER.info("There is no scheduled step for the transition {}", transitionId);
        }
    }

    private void performNextTransitionStep(Long transitionId) throws EmptyTransitionActionQueue {
        // element only peeks, so the started step stays at the head until its own completion
        // removes it.
        TransitionAction transactionAction = transitionActionQueueService.element(transitionId);
        Long transitionStepId = transactionAction.getTransitionStepId();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        // Only a READY_TO_GO step is started; in any other state the step stays at the head of the
        // queue and only a warning is logged.
        if (transitionStep.getState() == TransitionStepState.READY_TO_GO) {
            // The context is set from the step's transition for the START action only; the finally
            // block clears it even when the action throws.
            transitionContextManager.updateTransitionContext(transitionStep.getTransition());
            try {
                transitionActionService.performUserAction(transitionId, transitionStepId, TransitionActionType.START);
            } finally {
                transitionContextManager.clear();
            }
        } else {
            LOGGER.warn("Failed to perform the next scheduled step (id: {}) for the transition {} because it is in state {}!!",transitionStepId, transitionId, transitionStep.getState());
        }
    }

    private void handleIfCurrentStepFailed(Long transitionId, Long transitionStepId, TransitionStep transitionStep) {
        // A FAILED step drops all remaining scheduled steps; any other unfinished state leaves the
        // queue as it is.
        if (transitionStep.getState() == TransitionStepState.FAILED) {
            transitionActionQueueService.clear(transitionId);
            LOGGER.info("Cleared the scheduled steps for the transition {} because the current step (id: {}) is failed!",transitionId, transitionStepId);
        } else {
            LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) is not completed! state: {} ",transitionId, transitionStepId,transitionStep.getState());
        }
    }


}
