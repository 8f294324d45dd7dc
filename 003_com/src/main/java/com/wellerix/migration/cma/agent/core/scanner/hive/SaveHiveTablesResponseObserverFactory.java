package com.wellerix.migration.cma.agent.core.scanner.hive;

/**
 * Factory for creating SaveHiveTablesResponseObserver instances
 * This factory provides a clean way to create response observers
 */
public class SaveHiveTablesResponseObserverFactory {

    /**
     * Not instantiable; use create().
     */
    private SaveHiveTablesResponseObserverFactory() {
        // Utility class
    }

    /**
     * Creates a new SaveHiveTablesResponseObserver instance
     *
     * @return A new SaveHiveTablesResponseObserver instance
     */
    public static SaveHiveTablesResponseObserver create() {
        // Returns a new, unshared observer on every call.
        return new SaveHiveTablesResponseObserver();
    }
}
