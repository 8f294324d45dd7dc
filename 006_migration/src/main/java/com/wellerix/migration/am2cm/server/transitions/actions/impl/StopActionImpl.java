/*
 * Implements the STOP action through BaseAction's performAction: it takes a step that is
 * IN_PROGRESS (the given id, or else the first IN_PROGRESS step that has a parent), stops that
 * step's scheduled command executor job, then sets the step to FAILED. It also sets every ancestor
 * to FAILED and every IN_PROGRESS descendant to FAILED.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.quartz.SchedulerService;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import org.springframework.stereotype.Component;

/**
 * Perform STOP action on a given transitionId.
 */
@Component
public class StopActionImpl extends BaseAction {

  private final SchedulerService schedulerService;

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param transitionStateService TransitionStateService interface.
   * @param schedulerService       SchedulerService interface.
   */
  protected StopActionImpl(final TransitionStepService transitionStepService,
                           final TransitionStateService transitionStateService,
                           final SchedulerService schedulerService) {
    // IN_PROGRESS is both the required current state and the only child state that gets rewritten
    // to FAILED.
    super(transitionStepService, TransitionActionType.STOP, TransitionStepState.IN_PROGRESS,
      TransitionStepState.FAILED, transitionStateService);
    this.schedulerService = schedulerService;
  }

  @Override
  protected void performActionJob(final Long transitionId, final Long transitionStepId) {
    // Called before performAction changes any state, so an exception here leaves the step
    // unchanged.
    schedulerService.stopCommandExecutorJob(transitionId, transitionStepId);
  }
}
