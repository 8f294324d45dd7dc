/*
 * Signals that a transition already exists for a given pair of source and target server ids, and
 * puts both ids into its message.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class TransitionAlreadyExistsException extends ApiException {

    public TransitionAlreadyExistsException(Long sourceServerId, Long targetServerId) {
        super(String.format("Transition {sourceServerId: %d, targetServerId: %d} already exists!", sourceServerId, targetServerId));
    }

}
