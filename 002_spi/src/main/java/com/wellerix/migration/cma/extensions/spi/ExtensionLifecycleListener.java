package com.wellerix.migration.cma.extensions.spi;

/**
 * Observer notified when an extension starts or stops on the master side.
 */
public interface ExtensionLifecycleListener {

    /**
     * Called after an extension has been started.
     *
     * @param extension the newly active extension
     */
    void onExtensionStarted(CmaMasterExtension extension);

    /**
     * Called when an extension is stopped.
     *
     * @param extensionId the {@link CmaExtension#getId()} of the stopped extension
     */
    default void onExtensionStopped(String extensionId) {
    }
}
