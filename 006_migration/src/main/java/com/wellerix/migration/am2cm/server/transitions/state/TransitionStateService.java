/*
 * Builds state views of transitions for display. A transition's view holds its percent, the target
 * server URL and one view per step. A step's view joins the outputs and errors of the last
 * execution of each of its commands and parses the joined output log into items according to the
 * step's state. publishCurrentState wraps a snapshot of every transition in a STATE_EVENT SSE
 * event and hands it to Spring's event publisher.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.TransitionUtils;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepOutputItemView;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepOutputService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;

import java.util.Collections;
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

    public TransitionStateService(TransitionService transitionService, TransitionStepService transitionStepService, ApplicationEventPublisher applicationEventPublisher) {
        this.transitionService = transitionService;
        this.transitionStepService = transitionStepService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Transactional
    public TransitionsStateView getAllTransitionState() {
        // One state view is produced per transition returned by the transition service, in the
        // same order.
        List<TransitionStateView> transitionStateViews = transitionService.getTransitions().stream()
                .map(this::getTransitionState)
                .collect(Collectors.toList());
        return TransitionsStateView.builder()
                .transitionStates(transitionStateViews)
                .build();
    }

    @Transactional
    public TransitionStateView getTransitionState(Long transitionId) {
        // Loads the transition by id and then delegates to the overload that takes the entity.
        Transition transition = transitionService.getTransition(transitionId);

        return getTransitionState(transition);
    }

    public TransitionStateView getTransitionState(Transition transition) {

        Long transitionId = transition.getId();

        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);

        return TransitionStateView.builder()

                .transitionId(transitionId)
                .percent(transition.getPercent())
                .cmServerUrl(transition.getTargetServer().getServerUrl())
                .transitionStepStates(transitionSteps.stream()
                        .map(this::getTransitionStepStateView)
                        .collect(Collectors.toList()))
                .build();
    }

    /**
     * Builds the state view of a transition step from the last executions of its commands.
     * @param transitionStep Transition step
     * @return Transition step state view
     */
    @Transactional
    public TransitionStepStateView getTransitionStepStateView(TransitionStep transitionStep) {
        // A null command list counts as empty. Commands with no last execution, or whose last
        // execution holds no command execution, are dropped. For example, a step with three
        // commands of which one never ran yields two executions.
        List<TransitionCommandExecution> commandExecutions = Optional.ofNullable(transitionStep.getCommands())
                .orElse(Collections.emptyList())
                .stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(LastTransitionCommandExecution::getCommandExecution)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The output log is built once and reused both as the view's log and as the input parsed
        // into output items with the step's state.
        String outputLog = TransitionUtils.concatOutputContents(commandExecutions);
        List<TransitionStepOutputItemView> outputItems = TransitionStepOutputService.getTransitionStepOutputItemViews(outputLog, transitionStep.getState());

        return TransitionStepStateView.builder()
                .transitionStepId(transitionStep.getId())
                .transitionId(transitionStep.getTransitionId())
                .state(transitionStep.getState())
                .outputFile(TransitionUtils.concatOutputFiles(commandExecutions))
                .outputLog(outputLog)
                .outputItems(outputItems)
                .errorFile(TransitionUtils.concatErrorFiles(commandExecutions))
                .errorLog(TransitionUtils.concatErrorContents(commandExecutions))
                .build();
    }

    @Transactional
    public void publishCurrentState() {
        try {
            // The payload is built inside the try, so a failure while collecting state is logged
            // instead of thrown to the caller.
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.STATE_EVENT)
                    .payload(getAllTransitionState())
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }
}
