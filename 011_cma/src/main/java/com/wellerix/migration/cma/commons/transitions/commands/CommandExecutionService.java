/*
 * Persistence contract for command executions: appends log text to a record and stores its exit
 * code.
 */
package com.wellerix.migration.cma.commons.transitions.commands;

public interface CommandExecutionService<T extends CommandExecution> {
    T appendLogContents(Long id, String appendToOutputContent, String appendToErrorContent);

    T updateExitCode(Long id, int exitCode);
}
