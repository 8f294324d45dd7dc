/*
 * Puts a FAILED step back to IN_PROGRESS through the shared flow and schedules a new command
 * executor job for it. Its ancestors become IN_PROGRESS, and only descendants that are still
 * FAILED are switched.
 */
package com.wellerix.migration.cma.core.transitions.actions.impl;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.quartz.SchedulerService;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import org.springframework.stereotype.Component;

@Component
public class RestartActionImpl extends BaseAction {

    private final SchedulerService schedulerService;

    protected RestartActionImpl(TransitionStepService transitionStepService, SchedulerService schedulerService, TransitionStateService transitionStateService) {
        super(transitionStepService, TransitionActionType.RESTART,
                TransitionStepState.FAILED,
                TransitionStepState.IN_PROGRESS,
                transitionStateService);
        this.schedulerService = schedulerService;
    }

    /**
     * Runs between the two publishes; the step id is passed on unchanged and is null when the base
     * found the step by search.
     */
    @Override
    protected void performActionJob(Long transitionId, Long transitionStepId) {
        // add new job to scheduler in order to restart transition
        schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
    }
}
