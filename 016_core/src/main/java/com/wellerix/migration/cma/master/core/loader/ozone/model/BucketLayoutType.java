package com.wellerix.migration.cma.master.core.loader.ozone.model;

/**
 * Enum representing Ozone bucket layout types.
 * Different layouts optimize for different access patterns.
 */
public enum BucketLayoutType {
    /**
     * File System Optimized layout.
     * Best for hierarchical namespace operations (list directories, rename, delete tree).
     */
    FILE_SYSTEM_OPTIMIZED,

    /**
     * Object Store layout.
     * Best for pure key-value operations without directory semantics.
     */
    OBJECT_STORE,

    /**
     * Legacy layout.
     */
    LEGACY
}
