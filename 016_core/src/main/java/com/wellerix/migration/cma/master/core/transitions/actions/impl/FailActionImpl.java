/*
 * Fails a step that is IN_PROGRESS. The base marks the step, every ancestor and its IN_PROGRESS
 * descendants FAILED, then the job runs the step's post-failed server actions. The public entry
 * resolves a missing step id first so that the job receives the id. FAIL is not among the actions
 * sent to an agent, so on a master the job runs locally.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FailActionImpl extends BaseAction {

    protected FailActionImpl(TransitionStepService transitionStepService,
                             TransitionStateService transitionStateService,
                             ClusterCommandExecutionService clusterCommandExecutionService,
                             TransitionCommandExecutionService transitionCommandExecutionService) {
        // IN_PROGRESS is required, so the base rejects failing a step in any other state.
        super(transitionStepService, ExecutionActionType.FAIL, TransitionStepState.IN_PROGRESS, TransitionStepState.FAILED, transitionStateService,
                clusterCommandExecutionService, transitionCommandExecutionService);
    }

    /**
     * Without a step id, the step the base would pick (the first non-root IN_PROGRESS one) is looked
     * up first, so its id reaches the job below and its post-failed server actions run.
     */
    @Override
    public List<TransitionStep> performAction(Long transitionId, Long transitionStepId) {
        if (transitionStepId == null) {
            // Uses the same filter and the same error as the base search, in the order
            // getTransitionSteps returns the steps.
            transitionStepId = getTransitionStepService().getTransitionSteps(transitionId).stream()
                    .filter(transitionStep -> transitionStep.getParentStepId() != null && transitionStep.getState() == getCurrentStepState())
                    .findFirst()
                    .orElseThrow(() -> new IllegalTransitionActionException(transitionId, getAction(), getCurrentStepState()))
                    .getId();
        }
        // Goes through the base's public entry, which publishes the state before and after the
        // job.
        return super.performAction(transitionId, transitionStepId);
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // performAction has already resolved a missing step id.
        if (transitionStepId == null) {
            throw new IllegalTransitionActionException(transitionId, getAction());
        }
        var currentStep = getTransitionStepService().getTransitionStep(transitionId, transitionStepId);
        if (currentStep.getState() == TransitionStepState.NONE) {
            throw new IllegalTransitionActionException(transitionStepId, TransitionStepState.NONE, getAction());
        }
        // Runs after the step and its ancestors have already been marked FAILED and the state has
        // been published once.
        getTransitionStepService().performPostFailedServerActions(transitionId, transitionStepId);
    }
}
