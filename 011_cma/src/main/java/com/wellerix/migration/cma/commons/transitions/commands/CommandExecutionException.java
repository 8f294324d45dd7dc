/*
 * Checked exception for failures while running an external command, built from a cause, a message,
 * or both.
 */
package com.wellerix.migration.cma.commons.transitions.commands;

public class CommandExecutionException extends Exception {
    public CommandExecutionException(Throwable cause) {
        super(cause);
    }

    public CommandExecutionException(String message) {
        super(message);
    }

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
