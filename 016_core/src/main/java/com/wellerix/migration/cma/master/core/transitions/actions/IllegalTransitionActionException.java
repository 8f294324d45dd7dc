/*
 * API error for actions that cannot run, with one message format for each failure case.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class IllegalTransitionActionException extends ApiException {

    /**
     * For a step whose current state does not allow the action.
     */
    public IllegalTransitionActionException(Long transitionStepId, TransitionStepState currentState, ExecutionActionType action) {
        super("The %s action cannot be performed for step %d because it is currently in %s state!".formatted(action, transitionStepId, currentState));
    }

    /**
     * For a transition where no step is in the state the action needs.
     */
    public IllegalTransitionActionException(Long transitionId, ExecutionActionType action, TransitionStepState expectedState) {
        super("The %s action cannot be performed for the transition %d because there is no step that is in %s state!".formatted(action, transitionId, expectedState));
    }

    /**
     * Generic refusal naming only the action and the transition.
     */
    public IllegalTransitionActionException(Long transitionId, ExecutionActionType action) {
        super("The %s action cannot be performed for the transition %d!".formatted(action, transitionId));
    }

    /**
     * Thrown by the executor's default branch when an action type has no implementation mapped.
     */
    public IllegalTransitionActionException(ExecutionActionType action) {
        super("Unknown action! action=%s".formatted(action));
    }

    /**
     * Free-form message for cases the other constructors do not cover.
     */
    public IllegalTransitionActionException(String message) {
        super(message);
    }
}
