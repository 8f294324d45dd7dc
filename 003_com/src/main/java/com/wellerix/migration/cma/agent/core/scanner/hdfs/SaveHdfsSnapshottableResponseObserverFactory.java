/*
 * Supplies new SaveHdfsSnapshottableResponseObserver instances through a static method, and the
 * class itself cannot be instantiated.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

public class SaveHdfsSnapshottableResponseObserverFactory {

    private SaveHdfsSnapshottableResponseObserverFactory() {
        // Private constructor to prevent instantiation
    }

    public static SaveHdfsSnapshottableResponseObserver create() {
        return new SaveHdfsSnapshottableResponseObserver();
    }
}
