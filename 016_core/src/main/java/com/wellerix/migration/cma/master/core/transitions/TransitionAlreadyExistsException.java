package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;

/**
 * Exception that indicates that a transition with a particular cluster config (source, target) already exists
 */
public class TransitionAlreadyExistsException extends ValidationException {

    /**
     * %d renders a null Long as "null", so a missing id still yields a message instead of a
     * formatting error.
     */
    public TransitionAlreadyExistsException(Long sourceServerId, Long targetServerId) {
        super("Transition {sourceServerId: %d, targetServerId: %d} already exists!".formatted(sourceServerId, targetServerId));
    }
}
