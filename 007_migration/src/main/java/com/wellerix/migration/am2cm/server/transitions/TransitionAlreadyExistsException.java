/*
 * Signals that a transition for the given Ambari and CM server ids already exists, and formats
 * both ids into the ApiException message. A null id prints as null.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

public class TransitionAlreadyExistsException extends ApiException {

    public TransitionAlreadyExistsException(Long ambariServerId,
                                       Long cmServerId) {
        super(String.format("Transition {ambariServerId: %d, transitionId: %d} already exists!",
                ambariServerId, cmServerId));
    }

}
