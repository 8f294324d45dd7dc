/*
 * Not-found error for a transition command execution, with the requested id placed in the message
 * through the %d placeholder.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionCommandExecutionNotFoundException extends NotFoundException {
    public TransitionCommandExecutionNotFoundException(Long commandExecutionId) {
        super(String.format("TransitionCommandExecution (id: %d) not found!", commandExecutionId));
    }
}
