/*
 * Not-found error for transition types, extending NotFoundException with a message that names
 * nothing, the missing type id, or the transition whose type could not be found.
 */
package com.wellerix.migration.cma.core.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionTypeNotFoundException extends NotFoundException {
    public TransitionTypeNotFoundException() {
        super("TransitionType not found!");
    }

    public TransitionTypeNotFoundException(TransitionTypes id) {
        super("TransitionType (id: %s) not found!".formatted(id));
    }

    /**
     * The id here is the transition's, not a type id; a null transitionId is formatted as null by
     * %d.
     */
    public TransitionTypeNotFoundException(Long transitionId) {
        super("TransitionType not found for transition %d!".formatted(transitionId));
    }
}
