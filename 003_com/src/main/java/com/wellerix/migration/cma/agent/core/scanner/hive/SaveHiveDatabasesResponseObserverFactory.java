package com.wellerix.migration.cma.agent.core.scanner.hive;

/**
 * Factory for creating SaveHiveDatabasesResponseObserver instances
 * This factory provides a clean way to create database response observers
 */
public class SaveHiveDatabasesResponseObserverFactory {

    /**
     * Not instantiable; use create().
     */
    private SaveHiveDatabasesResponseObserverFactory() {
        // Utility class
    }

    /**
     * Creates a new SaveHiveDatabasesResponseObserver instance
     *
     * @return A new SaveHiveDatabasesResponseObserver instance
     */
    public static SaveHiveDatabasesResponseObserver create() {
        // Each call returns a fresh observer, so collected IDs are never shared between calls.
        return new SaveHiveDatabasesResponseObserver();
    }

}
