package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;

import jakarta.validation.constraints.NotNull;

import java.util.List;

/**
 * Base interface for Hive database providers.
 */
public interface HiveDatabaseProvider {

    /**
     * Saves a list of Hive databases for a managed cluster.
     * This method reconciles the databases by updating existing ones and adding new ones.
     *
     * @param managedClusterId The unique identifier of the managed cluster
     * @param databasesToSave List of databases to save
     * @return List of saved databases
     */
    List<HiveDatabase> saveHiveDatabases(@NotNull ManagedClusterPK managedClusterId, @NotNull List<HiveDatabase> databasesToSave);

    /**
     * Retrieves all Hive databases for a managed cluster.
     *
     * @param managedClusterId The unique identifier of the managed cluster
     * @return List of Hive databases
     */
    List<HiveDatabase> getHiveDatabases(@NotNull ManagedClusterPK managedClusterId);

    /**
     * Retrieves the names of all Hive databases for a managed cluster.
     *
     * @param managedClusterId The unique identifier of the managed cluster
     * @return List of Hive database names
     */
    List<String> getHiveDatabaseNames(@NotNull ManagedClusterPK managedClusterId);
}
