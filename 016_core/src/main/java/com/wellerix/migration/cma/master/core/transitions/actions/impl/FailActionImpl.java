package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

/**
 * FAIL moves an IN_PROGRESS step to FAILED. The base cascade marks every ancestor FAILED and fails
 * IN_PROGRESS descendants.
 */
@Component
public class FailActionImpl extends BaseAction {

    protected FailActionImpl(TransitionStepService transitionStepService,
                             TransitionStateService transitionStateService,
                             ClusterCommandExecutionService clusterCommandExecutionService,
                             TransitionCommandExecutionService transitionCommandExecutionService) {
        super(transitionStepService, ExecutionActionType.FAIL, TransitionStepState.IN_PROGRESS, TransitionStepState.FAILED, transitionStateService,
                clusterCommandExecutionService, transitionCommandExecutionService);
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // A step id is required here even though the base class can resolve a step without one.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }
        var currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // Runs the failure-side server actions for the step.
        getTransitionStepService().performPostFailedServerActions(transitionId, transitionStepId);
    }
}
