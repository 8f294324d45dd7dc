/*
 * Not-found error for a transition id, with the id in its message, for example "Transition (id: 5)
 * not found!".
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class TransitionNotFoundException extends NotFoundException {

    public TransitionNotFoundException(Long transitionId) {
        super(String.format("Transition (id: %d) not found!", transitionId));
    }
}
