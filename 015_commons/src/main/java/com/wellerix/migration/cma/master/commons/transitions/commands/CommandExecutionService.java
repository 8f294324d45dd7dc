package com.wellerix.migration.cma.master.commons.transitions.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;

/**
 * Service interface for managing command execution entries.
 *
 */
public interface CommandExecutionService<T extends CommandExecution> {
    /**
     * Retrieves a command execution entry by its ID.
     *
     * @param executionId the unique identifier of the command execution.
     * @return the command execution entry with the specified ID.
     */
    T getCommandExecution(Long executionId);

    /**
     * Appends output and error contents to a command execution entry.
     *
     * @param executionId   the unique identifier of the command execution.
     * @param outputContent the standard output content to be appended.
     * @param errorContent  the error output content to be appended.
     */
    void appendLogContents(Long executionId, String outputContent, String errorContent);

    /**
     * Updates the exit code for a command execution entry.
     *
     * @param executionId the unique identifier of the command execution.
     * @param exitCode    the exit code to be set for the command execution.
     */
    void updateExitCode(Long executionId, int exitCode);
}
