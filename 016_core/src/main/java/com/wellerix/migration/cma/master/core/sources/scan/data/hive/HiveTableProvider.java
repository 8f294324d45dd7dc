package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Set;

/**
 * Persists scanned Hive tables and prunes them, scoped by managed cluster and database.
 */
public interface HiveTableProvider {

    /**
     * Stores the tables contained in one database scan result.
     */
    void saveHiveTables(HiveDatabaseScanResult scanResults);

    /**
     * Gets the names of all Hive tables in the specified database.
     * @param managedClusterId the managed cluster ID
     * @param databaseName the database name
     * @return list of table names in the database
     */
    List<String> getHiveTableNames(@NotNull ManagedClusterPK managedClusterId, @NotNull String databaseName);

    /**
     * Deletes Hive tables with the specified names from the database.
     * @param managedClusterId the managed cluster ID
     * @param databaseName the database name
     * @param tableNames set of table names to delete
     */
    void deleteHiveTables(@NotNull ManagedClusterPK managedClusterId, @NotNull String databaseName, Set<String> tableNames);
}
