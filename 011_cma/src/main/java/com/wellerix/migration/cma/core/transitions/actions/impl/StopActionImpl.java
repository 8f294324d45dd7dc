/*
 * Stops a running step: the IN_PROGRESS step, its ancestors and its IN_PROGRESS descendants are
 * marked FAILED, then its command executor job is stopped through the scheduler.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.quartz.SchedulerService;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

@Component
public class StopActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    protected StopActionImpl(TransitionStepService transitionStepService, TransitionStateService transitionStateService, SchedulerService schedulerService) {
        super(transitionStepService, TransitionActionType.STOP,
                TransitionStepState.IN_PROGRESS,
                TransitionStepState.FAILED,
                transitionStateService);
        this.schedulerService = schedulerService;
    }

    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // Called between the two publishes, so FAILED is already published before the stop
        // request; the step id is null when the base found the step by search.
        schedulerService.stopCommandExecutorJob(transitionId, transitionStepId);
    }
}
