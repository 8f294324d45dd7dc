/*
 * Not-found error for a missing transition, with the id placed in its message.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionNotFoundException extends NotFoundException {
    public TransitionNotFoundException(Long transitionId) {
        super("Transition (id: %d) not found!".formatted(transitionId));
    }
}
