/*
 * Starts a transition step as the START action. It runs the step's pre-server actions, then
 * launches the job that executes the step's transition commands. Both calls go through the step
 * service passed to BaseAction.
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
public class StartActionImpl extends BaseAction {
  protected StartActionImpl(TransitionStepService transitionStepService,
      TransitionStateService transitionStateService,
      ClusterCommandExecutionService clusterCommandExecutionService,
      TransitionCommandExecutionService transitionCommandExecutionService) {
    // Passes the START type, then READY_TO_GO and IN_PROGRESS in that order, so BaseAction
    // receives the step states for this action from here rather than deciding them itself.
    super(transitionStepService, ExecutionActionType.START, TransitionStepState.READY_TO_GO,
        TransitionStepState.IN_PROGRESS, transitionStateService,
        clusterCommandExecutionService, transitionCommandExecutionService);
  }

  @Override
  protected void performActionJob(Long transitionId, Long transitionStepId) {
    // Runs first, so the step's pre-server work is finished before its command execution job is
    // launched.
    getTransitionStepService().performPreServerActions(transitionId, transitionStepId);

    transitionStepService.startTransitionCommandExecutionJob(transitionId, transitionStepId);
  }
}
