package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;

import java.util.List;

/**
 * 
 * An action can be performed on transitions and transition step. e.g. READY, FAIL etc.
 *
 */
public interface Action 
{
  /**
   * When one action type maps to several implementations, the executor joins the returned step
   * lists in order.
   */
  List<TransitionStep> performAction(Long transitionId, Long transitionStepId);

}
