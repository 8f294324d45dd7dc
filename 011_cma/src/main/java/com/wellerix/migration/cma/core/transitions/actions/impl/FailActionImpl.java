package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.List;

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

    /**
     * Without a step id, the step the base would pick (the first non-root IN_PROGRESS one) is looked
     * up first, so its id reaches the job below and its post-failed server actions run.
     */
    @Override
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        if (transitionStepId == null) {
            transitionStepId = getTransitionStepService().getTransitionSteps(transitionId).stream()
                    .filter(transitionStep -> transitionStep.getParentStepId() != null
                            && transitionStep.getState() == getCurrentStepState())
                    .findFirst()
                    .orElseThrow(() -> new IllegalTransitionActionException(transitionId, getAction(), getCurrentStepState()))
                    .getId();
        }
        return super.performAction(transitionId, transitionStepId);
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // Runs after the state change and the first publish; performAction has already resolved a
        // missing step id.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }
        TransitionStep currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // Only reached for a step whose state is not NONE.
        getTransitionStepService().performPostFailedServerActions(transitionId, transitionStepId);
    }
}
