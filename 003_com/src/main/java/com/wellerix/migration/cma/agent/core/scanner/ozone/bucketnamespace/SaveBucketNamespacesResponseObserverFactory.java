/*
 * Static factory that returns a new, empty SaveBucketNamespacesResponseObserver on each call; the
 * private constructor blocks instantiation.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

public class SaveBucketNamespacesResponseObserverFactory {

    private SaveBucketNamespacesResponseObserverFactory() {
    }

    public static SaveBucketNamespacesResponseObserver create() {
        return new SaveBucketNamespacesResponseObserver();
    }
}
