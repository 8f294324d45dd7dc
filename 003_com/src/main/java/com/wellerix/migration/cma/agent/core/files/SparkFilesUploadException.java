/*
 * Unchecked exception for a failed Spark files upload, with a message naming the command execution
 * id and, optionally, the cause.
 */
package com.wellerix.migration.cma.agent.core.files;

public class SparkFilesUploadException extends RuntimeException {
    public SparkFilesUploadException(Long commandExecutionId, Throwable cause) {
        super("Failed to upload Spark files for command execution %s".formatted(commandExecutionId), cause);
    }

    public SparkFilesUploadException(Long commandExecutionId) {
        super("Failed to upload Spark files for command execution %s".formatted(commandExecutionId));
    }
}
