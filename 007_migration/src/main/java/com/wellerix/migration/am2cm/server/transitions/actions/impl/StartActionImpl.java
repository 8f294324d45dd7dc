/*
 * Defines the START action for a transition step. The shared flow in BaseAction is configured with
 * the START type together with the READY_TO_GO and IN_PROGRESS states. The step-specific work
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
public class StartActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    protected StartActionImpl(TransitionStepService transitionStepService,
                              SchedulerService schedulerService,
                              TransitionStateService transitionStateService) {
        super(transitionStepService, TransitionActionType.START,
                TransitionStepState.READY_TO_GO, TransitionStepState.IN_PROGRESS, transitionStateService);
        this.schedulerService = schedulerService;
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // This is the same scheduler call as the restart action makes; the two are told apart by
        // the state pair passed to the base class.
        schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
    }
}
