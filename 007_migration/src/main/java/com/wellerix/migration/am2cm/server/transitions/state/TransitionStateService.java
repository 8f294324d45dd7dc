/*
 * Builds read-only snapshots of migration transitions for REST callers and for server-sent events.
 * Each transition becomes a view with its id, percent, CM server URL and one entry per step; each
 * step entry carries its state plus output and error files and logs joined from the last execution
 * of each of its commands. getAllTransitionState covers every transition, and publishCurrentState
 * wraps that snapshot in a "state-event" SseEvent sent through Spring's event publisher.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.sse.SseEvent;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.TransitionUtils;
import com.wellerix.migration.am2cm.server.transitions.commands.LastTransitionCommandExecution;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommand;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommandExecution;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;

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

    public TransitionStateService(final TransitionService transitionService,
                                  final TransitionStepService transitionStepService,
                                  final ApplicationEventPublisher applicationEventPublisher) {
        this.transitionService = transitionService;
        this.transitionStepService = transitionStepService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Transactional
    public TransitionsStateView getAllTransitionState() {
        final List<TransitionStateView> transitionStateViews =
                transitionService.getTransitions().stream().map(this::getTransitionState).collect(Collectors.toList());
        return TransitionsStateView.builder().transitionStates(transitionStateViews).build();
    }

    @Transactional
    public TransitionStateView getTransitionState(final Long transitionId) {
        final Transition transition = transitionService.getTransition(transitionId);
        return getTransitionState(transition);
    }

    public TransitionStateView getTransitionState(final Transition transition) {
        final Long transitionId = transition.getId();
        final List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        return TransitionStateView.builder()
                .transitionId(transitionId)
                .percent(transition.getPercent())
                .cmServerUrl(transition.getCmServer().getServerUrl())
                .transitionStepStates(transitionSteps.stream()
                        .map(this::getTransitionStepStateView)
                        .collect(Collectors.toList()))
                .build();
    }

    @Transactional
    public TransitionStepStateView getTransitionStepStateView(final TransitionStep transitionStep) {
        // A null command list counts as empty, and commands that never ran, or whose last
        // execution holds no command execution, are dropped. Example: commands A, B, C where B
        // never ran give A's and C's executions, joined in command order.
        final List<TransitionCommandExecution> commandExecutions = Optional.ofNullable(transitionStep.getCommands())
                .orElse(Collections.emptyList()).stream()
                .map(TransitionCommand::getLastTransitionCommandExecution)
                .filter(Objects::nonNull)
                .map(LastTransitionCommandExecution::getCommandExecution)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return TransitionStepStateView.builder()
                .transitionStepId(transitionStep.getId())
                .transitionId(transitionStep.getTransitionId())
                .state(transitionStep.getState())
                .outputFile(TransitionUtils.concatOutputFiles(commandExecutions))
                .outputLog(TransitionUtils.concatOutputContents(commandExecutions))
                .errorFile(TransitionUtils.concatErrorFiles(commandExecutions))
                .errorLog(TransitionUtils.concatErrorContents(commandExecutions))
                .build();
    }

    @Transactional
    public void publishCurrentState() {
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType("state-event")
                    .payload(getAllTransitionState())
                    .build());
        } catch (final Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }
}
