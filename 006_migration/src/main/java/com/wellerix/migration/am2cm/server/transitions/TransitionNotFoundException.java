/*
 * Not-found error for a transition id, with the id formatted into the message text.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionNotFoundException extends NotFoundException {
    public TransitionNotFoundException(Long transitionId) {
        super(String.format("Transition (id: %d) not found!", transitionId));
    }
}
