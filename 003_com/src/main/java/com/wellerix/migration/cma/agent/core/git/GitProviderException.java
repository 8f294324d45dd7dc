package com.wellerix.migration.cma.agent.core.git;

/**
 * Unchecked failure of a Git provider call (repository scan, branch push, pull or merge request),
 * or of sending its results to the master. The message names the step that failed.
 */
public class GitProviderException extends RuntimeException {

    public GitProviderException(String message) {
        super(message);
    }

    public GitProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
