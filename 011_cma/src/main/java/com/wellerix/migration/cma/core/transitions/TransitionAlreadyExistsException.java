/*
 * Validation failure raised for a duplicate transition, identified by its source and target server
 * ids.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.exceptions.ValidationException;

public class TransitionAlreadyExistsException extends ValidationException {

    public TransitionAlreadyExistsException(Long sourceServerId, Long targetServerId) {
        // With a null id, %d prints "null" instead of throwing.
        super("Transition {sourceServerId: %d, targetServerId: %d} already exists!"
                .formatted(sourceServerId, targetServerId));
    }
}
