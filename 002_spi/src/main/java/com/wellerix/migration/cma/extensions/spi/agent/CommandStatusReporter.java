package com.wellerix.migration.cma.extensions.spi.agent;

/**
 * Callback interface that the agent framework passes to an
 * {@link ExtensionCommandExecutor} so it can report command status.
 */
public interface CommandStatusReporter {

    /**
     * Called during execution to report progress.
     *
     * @param message current progress message
     */
    void reportProgress(String message);

    /**
     * Called when the command completes successfully.
     *
     * @param message human-readable summary of the result
     */
    void reportCompleted(String message);

    /**
     * Called when the command fails.
     *
     * @param message human-readable failure reason
     * @param error   the underlying exception
     */
    void reportFailed(String message, Exception error);
}
