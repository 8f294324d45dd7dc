/*
 * Signals a missing transition step, with a message naming the step id and, in the second form,
 * the transition it was looked up in.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionStepNotFoundException extends NotFoundException {

    public TransitionStepNotFoundException(Long transitionStepId) {
        // With a null id, %d prints "null" rather than failing.
        super("TransitionStep (id: %d) not found!".formatted(transitionStepId));
    }

    public TransitionStepNotFoundException(Long transitionStepId, Long transitionId) {
        super("TransitionStep (id: %d, transitionId: %d) not found!".formatted(transitionStepId, transitionId));
    }

}
