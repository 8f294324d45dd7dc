package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;

import java.util.List;

/**
 * An interface for transition actions.
 */
public interface Action {
  /**
   * Performs a transition action.
   *
   * @param transitionId the id of the transition
   * @param transitionStepId the id of the transition step that handles the job
   * @return a list of modified transition steps
   */
  List<TransitionStep> performAction(Long transitionId, Long transitionStepId);
}
