/*
 * Restarts a FAILED step. The base moves the step and its FAILED descendants to IN_PROGRESS and
 * sets every ancestor to IN_PROGRESS, then this class starts the step's transition command
 * execution job. On a master, a step executed on the source or target cluster is instead sent to
 * that cluster's agent as a START command, and this job does not run.
 */
package com.wellerix.migration.cma.master.core.transitions.actions.impl;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

@Component
public class RestartActionImpl extends BaseAction {

    protected RestartActionImpl(TransitionStepService transitionStepService,
                                TransitionStateService transitionStateService,
                                ClusterCommandExecutionService clusterCommandExecutionService,
                                TransitionCommandExecutionService transitionCommandExecutionService) {
        // Without a step id, the base restarts the first non-root FAILED step.
        super(transitionStepService, ExecutionActionType.RESTART, TransitionStepState.FAILED, TransitionStepState.IN_PROGRESS,
                transitionStateService,
                clusterCommandExecutionService,
                transitionCommandExecutionService);
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        transitionStepService.startTransitionCommandExecutionJob(transitionId, transitionStepId);
    }
}
