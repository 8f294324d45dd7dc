/*
 * Moves a READY_TO_GO step, its ancestors and its READY_TO_GO descendants to IN_PROGRESS, then
 * runs the step's pre-server actions and schedules its command executor job.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.quartz.SchedulerService;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

@Component
public class StartActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    protected StartActionImpl(TransitionStepService transitionStepService, SchedulerService schedulerService, TransitionStateService transitionStateService) {
        super(transitionStepService, TransitionActionType.START,
                TransitionStepState.READY_TO_GO,
                TransitionStepState.IN_PROGRESS,
                transitionStateService);
        this.schedulerService = schedulerService;
    }

    /**
     * Pre-server actions run only after the new state has been set and published; if they throw,
     * the job is never scheduled. The step id may be null when the base searched for the step.
     */
    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
       // before adding a job to scheduler
       // we should perform pre-server actions
       getTransitionStepService().performPreServerActions(transitionId, transitionStepId);
       // add new job to scheduler in order to start transition
       schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
    }
}
