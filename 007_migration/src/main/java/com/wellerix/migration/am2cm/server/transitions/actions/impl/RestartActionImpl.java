/*
 * Defines the RESTART action for a transition step. The shared flow in BaseAction is configured
 * with the RESTART type together with the FAILED and IN_PROGRESS states. The step-specific work
 * schedules a command executor job for the given transition and step through SchedulerService.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.quartz.SchedulerService;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionType;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

import org.springframework.stereotype.Component;

@Component
public class RestartActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    protected RestartActionImpl(TransitionStepService transitionStepService,
                                SchedulerService schedulerService,
                                TransitionStateService transitionStateService) {
        super(transitionStepService, TransitionActionType.RESTART,
                TransitionStepState.FAILED, TransitionStepState.IN_PROGRESS, transitionStateService);
        this.schedulerService = schedulerService;
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // Restarting uses the same scheduling call as starting; only the action type and the state
        // pair handed to the base class differ.
        schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
    }
}
