/*
 * Unchecked exception for a failed CDE file download of one execution, keeping the cause.
 */
package com.wellerix.migration.cma.agent.core.cde;

public class CdeFilesDownloadException extends RuntimeException {
    public CdeFilesDownloadException(Long executionId, Throwable cause) {
        super("Failed to download CDE files for execution " + executionId, cause);
    }
}
