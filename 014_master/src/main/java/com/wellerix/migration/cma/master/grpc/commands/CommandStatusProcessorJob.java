/*
 * Pushes agent-reported command statuses into execution records and transition progress. On each
 * Quartz run, every item from commandStatusCache becomes a CommandExecStatusEvent. For each event,
 * the job appends the trimmed output and error logs, stores the parsed state and publishes the
 * execution state. It then advances any transition steps linked to that execution. Events are
 * handled one at a time, a failure in one is logged without stopping the rest, and only errors
 * outside that per-event handling fail the Quartz job.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.transitions.actions.TransitionActionProvider;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionStepExecutor;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class CommandStatusProcessorJob implements Job {

    @Autowired
    private ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    @Autowired
    private CommandStatusCache commandStatusCache;

    @Autowired
    private TransitionActionProvider transitionActionProvider;

    @Autowired
    private TransitionStepService transitionStepService;

    @Autowired
    private TransitionStateService transitionStateService;

    @Autowired
    private TransitionStepExecutor transitionStepExecutor;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            // An empty cache returns early, so a run with no reports publishes nothing and logs
            // only at trace level.
            if (commandStatusCache.size() == 0) {
                log.trace("commandStatusCache is empty, skipping publishing command execution status events");
                return;
            }
            log.trace("Processing commandStatusCache with {} items", commandStatusCache.size());
            commandStatusCache.getAllItems()
                    .stream()
                    .map(commandStatus -> CommandExecStatusEvent.builder()
                            .executionId(commandStatus.getExecutionId())
                            .state(commandStatus.getState())
                            .outputContent(Optional.ofNullable(commandStatus.getOutputContent()).orElse(""))
                            .errorContent(Optional.ofNullable(commandStatus.getErrorContent()).orElse(""))
                            .build())
                    .forEach(event -> {
                        log.trace("commandExecStatusEvent: {}", event);
                        try {
                            clusterCommandExecutionProvider.appendLogContents(
                                            event.executionId(),
                                            StringUtils.trim(event.outputContent()),
                                            StringUtils.trim(event.errorContent()));

                            // If parsing the state string throws, the logs for this event are
                            // already appended and the remaining updates for it are skipped by the
                            // catch below.
                            ClusterCommandExecutionState state = ClusterCommandExecutionState.fromString(event.state());
                            clusterCommandExecutionProvider.updateClusterCommandExecution(
                                            event.executionId(),
                                            state,
                                            null,
                                            null);
                            clusterCommandExecutionProvider.publishCommandExecutionState(event.executionId());

                            // Runs after the execution update and publish, so transition steps
                            // react to the state that is already stored.
                            updateTransitionStepState(event.executionId(), state);
                        } catch (Exception e) {
                           // With trace enabled the full stack trace is logged, but only at trace
                           // level; otherwise just the message is logged at error level.
                           if (log.isTraceEnabled()) {
                               log.trace("Failed to process command execution status event for executionId: {}", event.executionId(), e);
                           } else {
                               log.error("Failed to process command execution status event for executionId: {} (errorMessage: {})", event.executionId(), e.getMessage());
                           }
                        }
            });
        } catch (Exception e) {
            // Wrapping lets Quartz record the run as failed; per-event errors never reach here
            // because they are caught inside the loop.
            throw new JobExecutionException(e);
        }
    }

    /**
     * Looks up the transition steps tied to the execution and returns if there are none. On a
     * terminal state, each step still IN_PROGRESS gets a COMPLETE or FAIL user action and then its
     * next scheduled step is started. Whenever steps exist, each affected transition publishes its
     * state once.
     */
    private void updateTransitionStepState(Long executionId, ClusterCommandExecutionState state) {
        Set<TransitionStep> transitionSteps = transitionStepService.getTransitionStepsByClusterCommandExecutionId(executionId);
        if (transitionSteps.isEmpty()) {
            log.trace("No transition steps found for command execution: {}", executionId);
            return;
        }
        log.trace("Found {} transition steps for command execution: {}", transitionSteps.size(), executionId);

        // Only COMPLETED and FAILED move steps, and any other state goes straight to publishing;
        // for example, FAILED gives newState FAILED and action FAIL.
        if (state == ClusterCommandExecutionState.COMPLETED || state == ClusterCommandExecutionState.FAILED) {
            TransitionStepState currentState = TransitionStepState.IN_PROGRESS;
            TransitionStepState newState = (state == ClusterCommandExecutionState.COMPLETED) ? TransitionStepState.COMPLETED : TransitionStepState.FAILED;

            // Steps that are not IN_PROGRESS are left untouched, so a step already completed or
            // failed is not acted on again.
            transitionSteps.stream()
                    .filter(transitionStep -> transitionStep.getState() == currentState)
                    .distinct()
                    .forEach(transitionStep -> {
                log.trace("Updating transition step state for command execution: {}", executionId);
                ExecutionActionType action = (newState == TransitionStepState.COMPLETED) ? ExecutionActionType.COMPLETE : ExecutionActionType.FAIL;
                transitionActionProvider.performUserAction(transitionStep.getTransitionId(), transitionStep.getId(), action);
                log.trace("Transition step state updated for command execution: {}", executionId);

                // The next scheduled step starts only after the current step's action has been
                // performed, using the same transition and step ids.
                transitionStepExecutor.performNextScheduledTransitionStep(transitionStep.getTransitionId(), transitionStep.getId());
            });
        }

        // Publishing is deduplicated by transition id: three steps spread over two transitions
        // produce two publishCurrentState calls.
        transitionSteps.stream()
                .map(TransitionStep::getTransitionId)
                .distinct()
                .forEach(transitionStateService::publishCurrentState);
    }
}
