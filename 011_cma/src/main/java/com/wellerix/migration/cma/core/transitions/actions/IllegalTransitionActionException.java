/*
 * Signals that a requested transition action may not run. Each constructor overload gives one
 * message form: the step is in the wrong state, no step is in the expected state, the transition
 * refuses the action, or the action type is unknown.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class IllegalTransitionActionException extends ApiException {

    public IllegalTransitionActionException(Long transitionStepId, TransitionStepState currentState, TransitionActionType action) {
        super("The %s action cannot be performed for step %d because it is currently in %s state!".formatted(action, transitionStepId, currentState));
    }
    /**
     * Used for actions that target the whole transition when no step is in expectedState. Its
     * parameter order differs from the step-state overload above, so the Java types alone decide
     * which one is chosen.
     */
    public IllegalTransitionActionException(Long transitionId, TransitionActionType action, TransitionStepState expectedState) {
        super("The %s action cannot be performed for the transition %d because there is no step that is in %s state!".formatted(action, transitionId, expectedState));
    }

    public IllegalTransitionActionException(Long transitionId, TransitionActionType action) {
        super("The %s action cannot be performed for the transition %d!".formatted(action, transitionId));
    }

    public IllegalTransitionActionException(TransitionActionType action) {
        super("Unknown action! action=%s".formatted(action));
    }
}
