/*
 * NotFoundException for a transition type, with three messages: a generic one, one naming the
 * TransitionTypes id and one naming the transition id.
 */
package com.wellerix.migration.cma.master.core.transitions.type;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class TransitionTypeNotFoundException extends NotFoundException {

    public TransitionTypeNotFoundException() {
        super("TransitionType not found!");
    }

    public TransitionTypeNotFoundException(TransitionTypes id) {
        // The %s conversion prints the enum's toString value.
        super("TransitionType (id: %s) not found!".formatted(id));
    }

    public TransitionTypeNotFoundException(Long transitionId) {
        super("TransitionType not found for transition %d!".formatted(transitionId));
    }
}
