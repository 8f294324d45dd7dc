/*
 * Not-found error for a transition step. Its message gives the step id and, in the two-argument
 * form, the transition id as well.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionStepNotFoundException extends NotFoundException {

    public TransitionStepNotFoundException(Long transitionStepId) {
        // A null id is printed as "null" instead of making formatting fail.
        super("TransitionStep (id: %d) not found!".formatted(transitionStepId));
    }

    public TransitionStepNotFoundException(Long transitionStepId, Long transitionId) {
        super("TransitionStep (id: %d, transitionId: %d) not found!".formatted(transitionStepId, transitionId));
    }
}
