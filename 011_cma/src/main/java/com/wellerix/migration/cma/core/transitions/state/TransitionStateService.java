/*
 * Builds read-only state snapshots of transitions for the UI and broadcasts them. For each
 * transition it loads the steps, derives the current step and overall status through
 * TransitionUtils, and builds one step view per step from the latest execution of each command.
 * publishCurrentState wraps the snapshot of all transitions in an SseEvent and hands it to
 * Spring's event publisher.
 */
package com.wellerix.migration.cma.core.transitions.state;

import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.wellerix.migration.cma.core.transitions.TransitionUtils;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepOutputItemView;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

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

    public TransitionStateService(
            TransitionService transitionService,
            TransitionStepService transitionStepService,
            ApplicationEventPublisher applicationEventPublisher
    ) {
        this.transitionService = transitionService;
        this.transitionStepService = transitionStepService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Issues one step query per transition, so the cost grows with the number of transitions. All
     * of them are read in a single transaction.
     */
    @Transactional
    public TransitionsStateView getAllTransitionState() {
        List<TransitionStateView> transitionStateViews = transitionService.getTransitions().stream()
                .map(this::getTransitionState)
                .collect(Collectors.toList());

        return TransitionsStateView.builder()
                .transitionStates(transitionStateViews)
                .build();
    }

    @Transactional
    public TransitionStateView getTransitionState(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        return getTransitionState(transition);
    }
    
    /**
     * Has no transaction of its own and relies on the caller's. The transition must have a target
     * server, because its URL is read without a null check.
     */
    public TransitionStateView getTransitionState(Transition transition) {
        Long transitionId = transition.getId();
        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        TransitionStep currentStep = TransitionUtils.getCurrentStep(transitionSteps);

        return TransitionStateView.builder()
                .transitionId(transitionId)
                .percent(transition.getPercent())
                .currentStep(currentStep == null ? "" : currentStep.getName())
                .status(TransitionUtils.getTransitionStatus(transitionSteps))
                .cmServerUrl(transition.getTargetServer().getServerUrl())
                .transitionStepStates(transitionSteps.stream()
                        .map(this::getTransitionStepStateView)
                        .collect(Collectors.toList()))
                .build();
    }

    /**
     * Called through a method reference from the same class, so this annotation does not open a
     * separate transaction and the step view is built inside the caller's one.
     */
    @Transactional
    public TransitionStepStateView getTransitionStepStateView(TransitionStep transitionStep) {

        // A null command set counts as empty. Commands are ordered by ascending commandId, and a
        // command with no last execution, or whose last execution has no command execution, is
        // skipped. For example, command ids 3, 1 and 2, where id 2 has no last execution, give the
        // executions of 1 and then 3.
        List<TransitionCommandExecution> transitionCommandExecutions = Optional.ofNullable(transitionStep.getCommands()).orElse(Collections.emptySet()).stream()
                .sorted(Comparator.comparingLong(TransitionCommand::getCommandId))
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(LastTransitionCommandExecution::getCommandExecution)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Concatenated once, then reused both as outputLog and as the input that is parsed into
        // output items together with the step state.
        String concatOutputContents = TransitionUtils.concatOutputContents(transitionCommandExecutions);
        List<TransitionStepOutputItemView> outputItems = TransitionStepOutputService.getTransitionStepOutputItemViews(concatOutputContents, transitionStep.getState());

        return TransitionStepStateView.builder()
                .transitionStepId(transitionStep.getId())
                .transitionId(transitionStep.getTransitionId())
                .state(transitionStep.getState())
                .outputFile(TransitionUtils.concatOutputFiles(transitionCommandExecutions))
                .outputLog(concatOutputContents)
                .outputItems(outputItems)
                .errorFile(TransitionUtils.concatErrorFiles(transitionCommandExecutions))
                .errorLog(TransitionUtils.concatErrorContents(transitionCommandExecutions))
                .build();
    }

    /**
     * Any exception raised while building the snapshot or publishing the event is logged and
     * swallowed, so a failed broadcast never propagates to the caller.
     */
    @Transactional
    public void publishCurrentState() {
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.TRANSITION_STATE_EVENT)
                    .payload(getAllTransitionState())
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }
}
