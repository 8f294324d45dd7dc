package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.quartz.SchedulerService;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import org.springframework.stereotype.Component;

/**
 * Perform RESTART action over a given transitionId.
 */
@Component
public class RestartActionImpl extends BaseAction {

  private final SchedulerService schedulerService;

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param schedulerService       SchedulerService interface.
   * @param transitionStateService TransitionStateService interface.
   */
  protected RestartActionImpl(final TransitionStepService transitionStepService,
                              final SchedulerService schedulerService,
                              final TransitionStateService transitionStateService) {
    // Only a FAILED step can be restarted. It goes back to IN_PROGRESS and its executor job is
    // scheduled again. Unlike START, pre server actions are not run again.
    super(transitionStepService, TransitionActionType.RESTART, TransitionStepState.FAILED,
      TransitionStepState.IN_PROGRESS, transitionStateService);
    this.schedulerService = schedulerService;
  }

  /**
   * Adds a quartz job for task based actions.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   */
  @Override
  protected void performActionJob(final Long transitionId, final Long transitionStepId) {
    // The job is added before the step state is changed, so a scheduling failure leaves the step
    // FAILED.
    schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
  }
}
