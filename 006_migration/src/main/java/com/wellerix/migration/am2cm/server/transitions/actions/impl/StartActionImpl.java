package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.quartz.SchedulerService;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import org.springframework.stereotype.Component;

/**
 * Performs START action over a given transitionId.
 */
@Component
public class StartActionImpl extends BaseAction {

  private final SchedulerService schedulerService;

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param schedulerService       SchedulerService interface.
   * @param transitionStateService TransitionStateService interface.
   */
  protected StartActionImpl(final TransitionStepService transitionStepService,
                            final SchedulerService schedulerService,
                            final TransitionStateService transitionStateService) {
    // Only a READY_TO_GO step can be started. It moves to IN_PROGRESS, and its matching children
    // move with it.
    super(transitionStepService, TransitionActionType.START, TransitionStepState.READY_TO_GO,
      TransitionStepState.IN_PROGRESS, transitionStateService);
    this.schedulerService = schedulerService;
  }

  /**
   * Currently executes pre server requirements on the underlying transition step
   * and adds quartz job to execute the underlying commands.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   */
  @Override
  protected void performActionJob(final Long transitionId, final Long transitionStepId) {

    // Pre server actions must run before the executor job is added. If they throw, no job is
    // scheduled and no state changes.
    getTransitionStepService().performPreServerActions(transitionId, transitionStepId);
    schedulerService.addCommandExecutorJob(transitionId, transitionStepId);
  }
}
