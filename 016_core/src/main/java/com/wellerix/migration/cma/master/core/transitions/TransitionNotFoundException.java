/*
 * Signals that no transition exists for an id and puts that id in the message sent through
 * NotFoundException.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionNotFoundException extends NotFoundException {

    public TransitionNotFoundException(Long transitionId) {
        super("Transition (id: %d) not found!".formatted(transitionId));
    }
}
