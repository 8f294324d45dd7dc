/*
 * Builds the error messages for rejected transition actions. Each constructor fills a different
 * message template and passes the text to the ApiException constructor. The executor throws the
 * action-only form when an action type has no mapping.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

/**
 * 
 * Thrown when attempted an illegal action on transition or transition step.
 *
 */
public class IllegalTransitionActionException extends ApiException 
{

	  public IllegalTransitionActionException(Long transitionStepId, TransitionStepState currentState, TransitionActionType action) 
	  {
		  super(String.format("The %s action cannot be performed for step %d because it is currently in %s state!", action, transitionStepId, currentState));
	  }

	  /**
	   * Used when a transition-level action finds no step in the expected state, so the message
	   * names the transition rather than a single step.
	   */
	  public IllegalTransitionActionException(Long transitionId, TransitionActionType action, TransitionStepState expectedState)
	  {
		  super(String.format("The %s action cannot be performed for the transition %d because there is no step that is in %s state!", action, transitionId, expectedState));
	  }

	  public IllegalTransitionActionException(Long transitionId, TransitionActionType action)
	  {
		  super(String.format("The %s action cannot be performed for the transition %d!", action, transitionId));
	  }

	  public IllegalTransitionActionException(TransitionActionType action)
	  {
		  super(String.format("Unknown action! action=%s", action));
	  }

}
