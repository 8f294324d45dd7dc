/*
 * A class that cannot be instantiated and whose static method returns a new response observer on
 * each call.
 */
package com.wellerix.migration.cma.agent.core.clusters;

public class SaveComponentVersionResponseObserverFactory {

    private SaveComponentVersionResponseObserverFactory() {
    }

    public static SaveComponentVersionResponseObserver create() {
        return new SaveComponentVersionResponseObserver();
    }
}
