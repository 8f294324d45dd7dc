package com.wellerix.migration.am2cm.server.transitions.actions.impl;

import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import org.springframework.stereotype.Component;

/**
 * Perform FAIL action on a given transitionId.
 */
@Component
public class FailActionImpl extends BaseAction {

  /**
   * Class constructor.
   *
   * @param transitionStepService  TransitionStepService interface.
   * @param transitionStateService TransitionStateService interface.
   */
  protected FailActionImpl(TransitionStepService transitionStepService,
                           TransitionStateService transitionStateService) {
    // Only an IN_PROGRESS step can fail. It moves to FAILED with no job side effect, unlike STOP,
    // which does the same state change and also stops the executor job.
    super(transitionStepService, TransitionActionType.FAIL,
      TransitionStepState.IN_PROGRESS, TransitionStepState.FAILED,
      transitionStateService);
  }

  /**
   * Currently it does nothing.
   *
   * @param transitionId     {@link Transition} id.
   * @param transitionStepId {@link TransitionStep} id.
   */
  @Override
  protected void performActionJob(final Long transitionId, final Long transitionStepId) {

  }
}
