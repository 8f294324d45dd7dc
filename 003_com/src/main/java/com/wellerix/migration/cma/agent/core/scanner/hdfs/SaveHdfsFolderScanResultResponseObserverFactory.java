package com.wellerix.migration.cma.agent.core.scanner.hdfs;

/**
 * Factory class to create instances of {@link SaveHdfsFolderScanResultResponseObserver}.
 */
public class SaveHdfsFolderScanResultResponseObserverFactory {

    private SaveHdfsFolderScanResultResponseObserverFactory() {}

    /**
     * Each call returns a new observer. The completed flag never resets, so one observer serves
     * only one stream.
     */
    public static SaveHdfsFolderScanResultResponseObserver create() {
        return new SaveHdfsFolderScanResultResponseObserver();
    }
}
