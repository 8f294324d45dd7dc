/*
 * Marks the first unfinished chain of a transition's step tree as READY_TO_GO. It loads the
 * transition and takes the first non-COMPLETED top-level step. From there it descends through the
 * first non-COMPLETED child at each level and sets every step on that chain to READY_TO_GO. It
 * then publishes the current state and returns the chain as the modified steps.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;
import com.wellerix.migration.cma.master.core.transitions.actions.Action;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;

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
        // A null id is rejected before any lookup.
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId must be specified!!!");
        }
        LOGGER.info("performing action READY for transition {} ", transitionId);
        Transition transition = transitionService.getTransition(transitionId);
        List<TransitionStep> path = getFirstTaskPath(transition.getSteps());
        // The state is changed on the step objects of the loaded transition, and this happens
        // before publishCurrentState is called.
        path.forEach(transitionStep -> transitionStep.setState(TransitionStepState.READY_TO_GO));
        transitionStateService.publishCurrentState();
        return path;
    }

    /**
     * Walks depth-first and stops at the first non-COMPLETED step on each level, so later siblings
     * are never visited. For example, with steps A (COMPLETED) and B, where B has children B1
     * (COMPLETED) and B2 with no children, the result is [B, B2]. A null or empty list, or a level
     * where every step is COMPLETED, ends the path there. If all top-level steps are completed,
     * nothing is changed.
     */
    private List<TransitionStep> getFirstTaskPath(List<TransitionStep> transitionSteps) {
        if (CollectionUtils.isEmpty(transitionSteps)) {
            return Collections.emptyList();
        }
        for (TransitionStep transitionStep : transitionSteps) {
            if (transitionStep.getState() == TransitionStepState.COMPLETED) {
                continue;
            }
            // The parent comes first, followed by its own path, so the list runs from the top
            // level downward.
            return Stream.concat(Stream.of(transitionStep), getFirstTaskPath(transitionStep.getSteps()).stream()).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
