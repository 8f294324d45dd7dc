/*
 * Defines the STOP action for a transition step. The shared flow in BaseAction is configured with
 * the STOP type together with the IN_PROGRESS and FAILED states. The step-specific work asks
 * SchedulerService to stop the command executor job for the given transition and step.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.quartz.SchedulerService;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionType;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

import org.springframework.stereotype.Component;

@Component
public class StopActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    /**
     * The parameters come in a different order than in the start and restart actions; Spring
     * resolves constructor arguments by type, so the order does not affect injection.
     */
    protected StopActionImpl(TransitionStepService transitionStepService,
                             TransitionStateService transitionStateService,
                             SchedulerService schedulerService) {
        super(transitionStepService, TransitionActionType.STOP,
                TransitionStepState.IN_PROGRESS, TransitionStepState.FAILED, transitionStateService);
        this.schedulerService = schedulerService;
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // Unlike start and restart, this call stops a job rather than adding one, and it is
        // addressed by the same pair of transition and step ids.
        schedulerService.stopCommandExecutorJob(transitionId, transitionStepId);
    }
}
