/*
 * Signals a missing command execution and puts the looked-up id in the message; a null id prints
 * as "null", because %d accepts a null argument.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

/**
 * A {@link TransitionCommandExecution} could not be found.
 */
public class TransitionCommandExecutionNotFoundException extends NotFoundException {

	public TransitionCommandExecutionNotFoundException(Long commandExecutionId) {
		super("TransitionCommandExecution (id: %d) not found!".formatted(commandExecutionId));
	}

}
