/*
 * Prepares a transition for running by marking as READY_TO_GO the chain of steps that leads down
 * the step tree to the first unfinished work, then publishing the current state. performAction
 * loads the transition, and getFirstTaskPath builds the chain by picking, at each level, the first
 * step that is not COMPLETED and recursing into that step's children. Every step on the chain has
 * its state changed before publishCurrentState is called. The whole action runs in one
 * transaction.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.actions.Action;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class ReadyActionImpl implements Action {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadyActionImpl.class);
    private final TransitionService transitionService;

    private final TransitionStateService transitionStateService;

    protected ReadyActionImpl(TransitionService transitionService,
                              TransitionStateService transitionStateService) {
        this.transitionService = transitionService;
        this.transitionStateService = transitionStateService;
    }

    @Override
    @Transactional
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        // A null id is rejected before anything is logged or loaded.
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId must be specified!!!");
        }
        LOGGER.info("performing action READY for transition {} ", transitionId);
        Transition transition = transitionService.getTransition(transitionId);
        List<TransitionStep> path = getFirstTaskPath(transition.getSteps());
        path.forEach(transitionStep -> transitionStep
                .setState(TransitionStepState.READY_TO_GO));
        transitionStateService.publishCurrentState();
        return path;
    }

    /**
     * Returns the chain of first unfinished steps from this level downward. The result is empty
     * for a null or empty list, and also when every step at this level is COMPLETED. Example: for
     * [A COMPLETED, B IN_PROGRESS with children [C COMPLETED, D NONE]], A is skipped and B is
     * taken. The method then recurses into [C, D], skips C, takes D, and yields [B, D].
     */
    private List<TransitionStep> getFirstTaskPath(List<TransitionStep> transitionSteps) {
        if (CollectionUtils.isEmpty(transitionSteps)) {
            return Collections.emptyList();
        }

        for (TransitionStep transitionStep : transitionSteps) {
            if (transitionStep.getState() == TransitionStepState.COMPLETED) {
                continue;
            }

            return Stream.concat(
                    Stream.of(transitionStep),
                    getFirstTaskPath(transitionStep.getSteps()).stream()
            ).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
