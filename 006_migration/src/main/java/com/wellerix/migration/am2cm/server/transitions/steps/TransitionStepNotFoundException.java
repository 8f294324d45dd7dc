/*
 * Signals that a transition step cannot be found, with a message carrying the step id and, when
 * the lookup was limited to one transition, that transition id too.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionStepNotFoundException extends NotFoundException {

    public TransitionStepNotFoundException(Long transitionStepId) {
        super(String.format("TransitionStep (id: %d) not found!", transitionStepId));
    }

    public TransitionStepNotFoundException(Long transitionStepId, Long transitionId) {
        super(String.format("TransitionStep (id: %d, transitionId: %d) not found!", transitionStepId, transitionId));
    }
}
