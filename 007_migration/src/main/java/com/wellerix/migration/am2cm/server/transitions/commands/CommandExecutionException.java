/*
 * Checked exception that wraps the cause of a command-running failure.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

public class CommandExecutionException extends Exception{
    public CommandExecutionException(Throwable cause){
        super(cause);
    }
}
