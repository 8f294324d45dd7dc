/*
 * Stops a transition step as the STOP action by asking the step service to stop the job that
 * executes the step's transition commands, with no pre-server work beforehand.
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
public class StopActionImpl extends BaseAction {
  protected StopActionImpl(TransitionStepService transitionStepService,
      TransitionStateService transitionStateService,
      ClusterCommandExecutionService clusterCommandExecutionService,
      TransitionCommandExecutionService transitionCommandExecutionService) {
    // Passes the STOP type, then IN_PROGRESS and FAILED in that order, so BaseAction receives the
    // step states for this action from here.
    super(transitionStepService, ExecutionActionType.STOP, TransitionStepState.IN_PROGRESS,
        TransitionStepState.FAILED, transitionStateService,
        clusterCommandExecutionService, transitionCommandExecutionService);
  }

  @Override
  protected void performActionJob(Long transitionId, Long transitionStepId) {
    // The only work this action does; how the running job reacts is left to the step service.
    transitionStepService.stopTransitionCommandExecutionJob(transitionId, transitionStepId);
  }
}
