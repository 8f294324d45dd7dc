/*
 * Runs the commands of a transition step and moves a per-transition queue of scheduled steps
 * forward or cancels it. performTransitionStep looks up the step's plugin directories and runs
 * each command in ascending command-id order through a TransitionCommandExecutor built in the
 * constructor. It then reports overall success to TransitionActionService. interruptTransitionStep
 * kills the process of each command's last execution and then empties the transition's queue.
 * performNextScheduledTransitionStep checks the step's state: on COMPLETED it removes the queue
 * head when that head is this step and starts the next queued step, and on FAILED it clears the
 * queue.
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
     * Built once in the constructor and shared by both command execution and interruption; it is
     * package-private, so other classes in this package can reach it directly.
     */
    final TransitionCommandExecutor transitionCommandExecutor;

    /**
     * Several injected services are only handed to the command executor builder and are not kept
     * as fields. transitionCommandExecutionService fills two builder slots. vaultConfigProvider
     * may be null and is passed on as is.
     */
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
        this.transitionCommandExecutor = TransitionCommandExecutor.builder()
                .transitionCommandExecutionService(transitionCommandExecutionService)
                .transitionCommandService(transitionCommandService)
                .transitionStateService(transitionStateService)
                .commandExecutionService(transitionCommandExecutionService)
                .ansibleProperties(applicationProperties.getAnsible())
                .vaultConfigProvider(vaultConfigProvider)
                .schedulerServiceProvider(schedulerServiceProvider)
                .commandFactory(commandFactory)
                .build();

        // The listener is given this executor while it is still being constructed; a
        // SchedulerException from registration makes the constructor fail.
        schedulerServiceProvider.addJobListener(new GlobalCommandExecutorJobListener(this));
    }

    /**
     * Commands run one after another in this thread, and every command runs even after an earlier
     * one returns a non-zero code, because exit codes are only collected here. A
     * CommandExecutionException from any command leaves the method before performUserAction is
     * called.
     */
    public void performTransitionStep(String cmaHomeDir, Long transitionId, Long transitionStepId) throws CommandExecutionException {
        List<Integer> exitCodes = new ArrayList<>();

        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);

        TransitionPlugin transitionPlugin = transitionStep.getTransition().getTransitionType().getTransitionPlugin();

        String pluginDataDir = transitionPlugin.getDataDir();
        String pluginScriptDir = transitionPlugin.getScriptDir();

        // Null commands become an empty set, and sorting by command id fixes the run order, so ids
        // 7, 3 and 5 run as 3, 5, 7.
        List<TransitionCommand> transitionCommands = Optional.ofNullable(transitionStep.getCommands())
                .orElse(Collections.emptySet()).stream()
                .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                .toList();

        for (TransitionCommand transitionCommand : transitionCommands) {
            LOGGER.info("Executing command: {}", transitionCommand.getCommand());
            // A new substitutor is built for each command because its path variables include the
            // command id as well as the transition, step and plugin directories.
            StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId, pluginDataDir, pluginScriptDir, transitionStepId, transitionCommand.getCommandId());
            int exitCode = transitionCommandExecutor.performTransitionCommand(transitionCommand, substitutor, transitionStep.getExecutor());
            exitCodes.add(exitCode);
        }
        try {
            // Success needs every exit code to be zero: codes [0, 2, 0] give failure. A step with
            // no commands gives an empty list, and allMatch on that list is true, so the step is
            // reported as successful.
            boolean completed = exitCodes.stream().allMatch(value -> value == 0);
            LOGGER.info("execution of the commands completed with {}", completed ? "success" : "failure");
            transitionActionService.performUserAction(transitionId, transitionStepId, completed);
        } catch (IllegalTransitionActionException e) {
            LOGGER.warn(e.getMessage());
        }
    }

    /**
     * Commands without a recorded last execution, or whose record holds no execution, are logged
     * at debug level and skipped. The finally block clears the transition's queue even when the
     * step lookup or a kill throws, so no further scheduled step is started after an interrupt.
     */
    @Transactional
    public void interruptTransitionStep(Long transitionId, Long transitionStepId) throws UnableToInterruptJobException {
        LOGGER.info("Interrupting transition step with id {}-{}", transitionId, transitionStepId);
        try {
            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
            for (TransitionCommand transitionCommand : Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet())) {
                LastTransitionCommandExecution lastTransitionCommandExecution = transitionCommand.getLastTransitionCommandExecution();
                if (lastTransitionCommandExecution != null) {
                    TransitionCommandExecution commandExecution = lastTransitionCommandExecution.getTransitionCommandExecution();
                    if (commandExecution != null) {
                        transitionCommandExecutor.killProcess(commandExecution);
                    } else {
                        LOGGER.debug("Missing last command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    }
                } else {
                    LOGGER.debug("Missing last transition command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                }
            }
        } finally {
            transitionActionQueueService.clear(transitionId);
        }
    }

    /**
     * Any state other than COMPLETED goes to handleIfCurrentStepFailed, which tells FAILED apart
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

    private void handleIfCurrentStepCompleted(Long transitionId, Long transitionStepId) {
        try {
            // element reads the head without removing it and throws EmptyTransitionActionQueue
            // when nothing is queued, which the catch below turns into an info log.
            TransitionAction currentTransactionAction = transitionActionQueueService.element(transitionId);
            // Only when the head of the queue is the step that just completed is it removed and the next step started
            if (Objects.equals(currentTransactionAction.getTransitionId(), transitionId) && Objects.equals(currentTransactionAction.getTransitionStepId(), transitionStepId)) {
                transitionActionQueueService.remove(transitionId);
                // If the removal emptied the queue, the element call inside
                // performNextTransitionStep throws EmptyTransitionActionQueue, which also lands in
                // the catch below.
                performNextTransitionStep(transitionId);
            } else {
                LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) does not match the head of the queue!!", transitionId, transitionStepId);
            }
        } catch (EmptyTransitionActionQueue e) {
            LOGGER.info("There is no scheduled step for the transition {}", transitionId);
        }
    }

    /**
     * The next action is read but left in the queue. While that step runs it stays at the head, so
     * when it completes handleIfCurrentStepCompleted finds it there and removes it. Only a
     * READY_TO_GO step is started; in any other state a warning is logged and the queue is left
     * unchanged.
     */
    private void performNextTransitionStep(Long transitionId) throws EmptyTransitionActionQueue {
        TransitionAction transactionAction = transitionActionQueueService.element(transitionId);
        Long transitionStepId = transactionAction.getTransitionStepId();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        if (transitionStep.getState() == TransitionStepState.READY_TO_GO) {
            // The context is filled from the step's transition for the START action and cleared in
            // the finally block, so it is not left set if the action throws.
            transitionContextManager.updateTransitionContext(transitionStep.getTransition());
            try {
                transitionActionService.performUserAction(transitionId, transitionStepId, ExecutionActionType.START);
            } finally {
                transitionContextManager.clear();
            }
        } else {
            LOGGER.warn("Failed to perform the next scheduled step (id: {}) for the transition {} because it is in state {}!!", transitionStepId, transitionId, transitionStep.getState());
        }
    }

    private void handleIfCurrentStepFailed(Long transitionId, Long transitionStepId, TransitionStep transitionStep) {
        // FAILED drops every remaining scheduled step of the transition. Any other unfinished
        // state only logs a warning and keeps the queue.
        if (transitionStep.getState() == TransitionStepState.FAILED) {
            transitionActionQueueService.clear(transitionId);
            LOGGER.info("Cleared the scheduled steps for the transition {} because the current step (id: {}) is failed!", transitionId, transitionStepId);
        } else {
            LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) is not completed! state: {} ", transitionId, transitionStepId, transitionStep.getState());
        }
    }
}
