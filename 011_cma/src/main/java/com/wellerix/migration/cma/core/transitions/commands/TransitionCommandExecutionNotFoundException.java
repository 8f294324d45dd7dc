/*
 * Signals that a command execution looked up by its id does not exist, with that id placed in the
 * message.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TransitionCommandExecutionNotFoundException extends NotFoundException {
    public TransitionCommandExecutionNotFoundException(Long commandExecutionId) {
        super("TransitionCommandExecution (id: %d) not found!".formatted(commandExecutionId));
    }
}
