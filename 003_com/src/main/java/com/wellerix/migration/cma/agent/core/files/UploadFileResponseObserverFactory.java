package com.wellerix.migration.cma.agent.core.files;

public class UploadFileResponseObserverFactory {
    /**
     * Private constructor to prevent instantiation
     */
    private UploadFileResponseObserverFactory() {}

    /**
     * Factory method
     * @return Returns a newly constructed {@link UploadFileResponseObserver}
     */
    public static UploadFileResponseObserver create() {
        // Each call builds a new observer, so no instance is reused across calls.
        return new UploadFileResponseObserver();
    }
}
