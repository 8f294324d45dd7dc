package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

/**
 * Moves a step from IN_PROGRESS to FAILED, then runs the post-failed server actions for that step.
 */
@Component
public class FailActionImpl extends BaseAction {

    protected FailActionImpl(TransitionStepService transitionStepService, TransitionStateService transitionStateService) {
        super(transitionStepService, TransitionActionType.FAIL,
                TransitionStepState.IN_PROGRESS,
                TransitionStepState.FAILED,
                transitionStateService);
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // Runs after the state change and the first publish. Because the base passes the original
        // id, calling this action without a step id always ends here.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }
        TransitionStep currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // Only reached for a step id given explicitly whose state is not NONE.
        getTransitionStepService().performPostFailedServerActions(transitionId, transitionStepId);
    }
}
