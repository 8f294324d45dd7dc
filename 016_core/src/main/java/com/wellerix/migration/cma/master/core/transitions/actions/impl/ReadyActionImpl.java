/*
 * Marks the transition's next pending path READY_TO_GO. Starting from the top-level steps, it
 * follows the first step not yet COMPLETED at each level down to a leaf, sets every step on that
 * path to READY_TO_GO, publishes the state and returns the path. It does not extend BaseAction, so
 * there is no required current state, no parent or child propagation and no dispatch to an agent
 * or job.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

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
    private final TransitionService transitionService;
    private final TransitionStateService transitionStateService;
    private static final Logger LOGGER = LoggerFactory.getLogger(ReadyActionImpl.class);

    protected ReadyActionImpl(TransitionService transitionService, TransitionStateService transitionStateService) {
        this.transitionService = transitionService;
        this.transitionStateService = transitionStateService;
    }

    @Override
    @Transactional
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        // Only the transition id is used; transitionStepId is ignored.
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId must be specified!!!");
        }
        LOGGER.info("performing action READY for transition {} ", transitionId);

        var transition = transitionService.getTransition(transitionId);

        List<TransitionStep> path = getFirstTaskPath(transition.getSteps());

        // Any non-completed state on the path, including FAILED or IN_PROGRESS, is overwritten.
        path.forEach(transitionStep -> transitionStep.setState(TransitionStepState.READY_TO_GO));

        transitionStateService.publishCurrentState();
        return path;
    }

    // path from the first not completed step down to its first not completed leaf
    private List<TransitionStep> getFirstTaskPath(List<TransitionStep> transitionSteps) {
        // Example: top steps [A COMPLETED, B IN_PROGRESS with children [C COMPLETED, D NONE]] give
        // [B, D]. When every step at a level is COMPLETED, or the list is empty or null, the path
        // ends there.
        if (CollectionUtils.isEmpty(transitionSteps)) {
            return Collections.emptyList();
        }
        for (TransitionStep transitionStep : transitionSteps) {
            if (transitionStep.getState() != TransitionStepState.COMPLETED) {
                return Stream.concat(Stream.of(transitionStep), getFirstTaskPath(transitionStep.getSteps()).stream())
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

}
