/*
 * Exception raised when an action cannot run, built from one of four messages: a step in the wrong
 * state, a transition with no step in an expected state, a transition that refuses the action, or
 * an action type that is not recognized.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

/**
 * An exception that is thrown when an illegal action is triggered for a transition step.
 */
public class IllegalTransitionActionException extends ApiException {
  /**
   * Used when the step is found but its current state does not allow the action.
   */
  public IllegalTransitionActionException(Long transitionStepId, TransitionStepState currentState, TransitionActionType action) {
    super(String.format("The %s action cannot be performed for step %d because it is currently in %s state!",
            action, transitionStepId, currentState));
  }

  public IllegalTransitionActionException(Long transitionId, TransitionActionType action,
                                          TransitionStepState expectedState) {
    super(String.format("The %s action cannot be performed for the transition %d because there is no step that is" +
            " in %s state!", action, transitionId, expectedState));
  }

  public IllegalTransitionActionException(Long transitionId, TransitionActionType action) {
    super(String.format("The %s action cannot be performed for the transition %d!", action, transitionId));
  }

  /**
   * Thrown by the executor's switch for any action type that has no mapped implementation.
   */
  public IllegalTransitionActionException(TransitionActionType action) {
    super(String.format("Unknown action! action=%s", action));
  }
}
