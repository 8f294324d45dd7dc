/*
 * Builds read-only state views of transitions and their steps, and publishes them as server-sent
 * events. Transitions come from TransitionService and their steps from TransitionStepService. Each
 * transition becomes an ExecutionStateView, and each of its steps becomes an
 * ExecutionStepStateView built from the last executions of the step's commands. The public
 * transactional entry points delegate to private builders, and the publish methods call those
 * builders directly.
 */
package com.wellerix.migration.cma.master.core.transitions.state;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.TransitionUtils;
import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepOutputItemView;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionStateService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionStateService.class);

    private final TransitionService transitionService;
    private final TransitionStepService transitionStepService;

    private final ApplicationEventPublisher applicationEventPublisher;

    public TransitionStateService(TransitionService transitionService,
                                  TransitionStepService transitionStepService,
                                  ApplicationEventPublisher applicationEventPublisher) {
        this.transitionService = transitionService;
        this.transitionStepService = transitionStepService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Reads every transition and all of its step and command data within one transaction.
     */
    @Transactional
    public TransitionsStateView getAllTransitionState() {
        return getAllTransitionStateInternal();
    }

    /**
     * Maps each transition from TransitionService, in the order returned, to its view, so every
     * transition triggers its own step lookup.
     */
    private TransitionsStateView getAllTransitionStateInternal() {
        List<ExecutionStateView> executionStateViews = transitionService.getTransitions()
                .stream().map(this::getTransitionState).toList();
        return TransitionsStateView.builder()
                .transitionStates(executionStateViews)
                .build();
    }

    @Transactional
    public ExecutionStateView getTransitionState(Long transitionId) {
        return getTransitionStateInternal(transitionId);
    }

    /**
     * Loads the transition by id and builds its view. What happens for an unknown id depends on
     * TransitionService.getTransition.
     */
    private ExecutionStateView getTransitionStateInternal(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        return getTransitionState(transition);
    }

    /**
     * Builds the view from an already loaded transition. It is used both by the id lookup and once
     * per transition by the all-transitions view.
     */
    public ExecutionStateView getTransitionState(Transition transition) {
        Long transitionId = transition.getId();
        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        // TransitionUtils picks the current step. A null result becomes an empty currentStep
        // string below, not null.
        TransitionStep currentStep = TransitionUtils.getCurrentStep(transitionSteps);
        return ExecutionStateView.builder()
                .executionId(transitionId)
                .percent(transition.getPercent())
                .currentStep(currentStep == null ? "" : currentStep.getName())
                .status(TransitionUtils.getTransitionStatus(transitionSteps))
                .cmServerUrl(transition.getTargetServer().getServerUrl())
                .transitionStepStates(transitionSteps.stream()
                        .map(this::getTransitionStepStateView)
                        .toList())
                .build();
    }

    /**
     * Sorts the step's commands by commandId so the joined files and logs come out in a stable
     * order. For example, commands 7, 3 and 5 contribute in the order 3, 5, 7.
     */
    @Transactional
    public ExecutionStepStateView getTransitionStepStateView(TransitionStep transitionStep) {
        // A null command set is treated as empty, which gives an empty execution list to the
        // concat helpers.
        List<CommandExecution> commandExecutions = Optional.ofNullable(transitionStep.getCommands())
               .orElse(Collections.emptySet())
               .stream().sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
               .map(TransitionCommand::getLastTransitionCommandExecution)
               .filter(Objects::nonNull)
               .map(lastTransitionCommandExecution -> {
                   // When both are present, the transition command execution wins over the cluster
                   // command execution.
                   if (lastTransitionCommandExecution.getTransitionCommandExecution() != null) {
                       return lastTransitionCommandExecution.getTransitionCommandExecution();
                   } else if (lastTransitionCommandExecution.getClusterCommandExecution() != null) {
                       return lastTransitionCommandExecution.getClusterCommandExecution();
                   }
                   // A command with neither execution is dropped by the next nonNull filter, just
                   // as one with no last execution is dropped by the earlier filter.
                   return null;
               })
               .filter(Objects::nonNull)
               .toList();

        // Output items are parsed from this same joined log, so outputLog and outputItems always
        // match.
        String outputLog = TransitionUtils.concatOutputContents(commandExecutions);

        List<ExecutionStepOutputItemView> outputItems = TransitionStepOutputService
                .getTransitionStepOutputItemViews(outputLog, transitionStep.getState());

        return ExecutionStepStateView.builder()
                .executionStepId(transitionStep.getId())
                .executionId(transitionStep.getTransitionId())
                .state(transitionStep.getState())
                .outputFile(TransitionUtils.concatOutputFiles(commandExecutions))
                .outputLog(outputLog)
                .outputItems(outputItems)
                .errorFile(TransitionUtils.concatErrorFiles(commandExecutions))
                .errorLog(TransitionUtils.concatErrorContents(commandExecutions))
                .build();
    }

    /**
     * Publishes the view of all transitions as a TRANSITION_STATE_EVENT. Any Exception thrown
     * while building or publishing is logged and not rethrown.
     */
    @Transactional
    public void publishCurrentState() {
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.TRANSITION_STATE_EVENT)
                    .payload(getAllTransitionStateInternal())
                    .build()
            );
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }

    /**
     * Works like the method above, but its payload is the ExecutionStateView of one transition
     * instead of a TransitionsStateView.
     */
    @Transactional
    public void publishCurrentState(Long transitionId) {
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.TRANSITION_STATE_EVENT)
                    .payload(getTransitionStateInternal(transitionId))
                    .build()
            );
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }
}
