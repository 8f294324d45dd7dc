/*
 * Unchecked exception for a failed Spark files download, with a message naming the command
 * execution id and, optionally, the underlying cause.
 */
package com.wellerix.migration.cma.agent.core.files;

public class SparkFilesDownloadException extends RuntimeException {
    public SparkFilesDownloadException(Long commandExecutionId, Throwable cause) {
        super("Failed to download Spark files for command execution %s".formatted(commandExecutionId), cause);
    }

    public SparkFilesDownloadException(Long commandExecutionId) {
        super("Failed to download Spark files for command execution %s".formatted(commandExecutionId));
    }
}
