package com.wellerix.utils.hmsm.cma.plugin.strategies;

/**
 * Interface for STORAGE_MIGRATION migration strategy.
 * Executes data migration from HDFS to cloud storage (S3, ABFS, etc.).
 */
public interface StorageMigrationStrategy {
    /**
     * Turns one storage-migration request into a response with generated SQL.
     */
    MigrationResponse build(StorageMigrationRequest request);
}
