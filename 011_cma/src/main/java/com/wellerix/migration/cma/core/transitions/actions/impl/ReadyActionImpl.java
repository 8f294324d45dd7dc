/*
 * Prepares a transition to run by marking one branch, from the top level down, READY_TO_GO: at
 * each level the first step that is not COMPLETED is taken, and the walk continues into its
 * children. Unlike the other actions it does not use the shared base flow, ignores the step id and
 * does not check prior states. It publishes the state once after the change.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.wellerix.migration.cma.core.transitions.actions.Action;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;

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

    protected ReadyActionImpl(TransitionService transitionService, TransitionStateService transitionStateService) {
        this.transitionService = transitionService;
        this.transitionStateService = transitionStateService;
    }

    @Override
    @Transactional
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId must be specified!!!");
        }
        LOGGER.info("performing action READY for transition {} ", transitionId);
        Transition transition = transitionService.getTransition(transitionId);
        List<TransitionStep> path = getFirstTaskPath(transition.getSteps());
        path.forEach(transitionStep -> transitionStep.setState(TransitionStepState.READY_TO_GO));
        transitionStateService.publishCurrentState();
        return path;
    }

    /**
     * Example: top level [A COMPLETED, B IN_PROGRESS], where B has children [B1 COMPLETED, B2
     * NONE], gives [B, B2]. A branch ends at a step whose children are missing, empty or all
     * COMPLETED. If every top-level step is COMPLETED the path is empty, so nothing changes but
     * the state is still published.
     */
    private List<TransitionStep> getFirstTaskPath(List<TransitionStep> transitionSteps) {
        if (CollectionUtils.isEmpty(transitionSteps)) {
            return Collections.emptyList();
        }
        for (TransitionStep transitionStep : transitionSteps) {
            // we are looking for a first none completed task
            if (transitionStep.getState() == TransitionStepState.COMPLETED) {
                continue;
            }
            return Stream.concat(
                    Stream.of(transitionStep),
                    getFirstTaskPath(transitionStep.getSteps()).stream())
                    // we are returning a single branch of transition
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

}
