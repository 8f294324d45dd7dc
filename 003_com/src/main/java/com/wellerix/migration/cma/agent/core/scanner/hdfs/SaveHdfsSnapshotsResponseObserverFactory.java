/*
 * Creates a new SaveHdfsSnapshotsResponseObserver for each saveSnapshots stream, since each stream
 * needs its own observer.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

public class SaveHdfsSnapshotsResponseObserverFactory {

    private SaveHdfsSnapshotsResponseObserverFactory() {}

    public static SaveHdfsSnapshotsResponseObserver create() {
        return new SaveHdfsSnapshotsResponseObserver();
    }
}
