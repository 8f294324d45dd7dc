/*
 * Thrown when a step id does not exist, or belongs to another transition. The two-id form puts
 * both ids in the message.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class TransitionStepNotFoundException extends NotFoundException {

    public TransitionStepNotFoundException(Long transitionStepId) {
        super(String.format("TransitionStep (id: %d) not found!", transitionStepId));
    }

    public TransitionStepNotFoundException(Long transitionStepId, Long transitionId) {
        super(String.format("TransitionStep (id: %d, transitionId: %d) not found!", transitionStepId, transitionId));
    }
}
