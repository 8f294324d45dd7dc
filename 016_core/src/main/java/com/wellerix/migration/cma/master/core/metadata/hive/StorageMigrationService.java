package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Orchestrates the Hive Cloud Storage migration flow.
 *
 * <p>Delegates the common pipeline to {@link AbstractHiveMigrationService} and supplies the
 * Storage-specific hooks (REPLICATION data transfer, always not optimized).
 */
@Service
public class StorageMigrationService extends AbstractHiveMigrationService<StorageMigrationData> {

    /**
     * Base directory for managed tables. The external directory is passed as a literal in
     * buildMigrationData, so changing one does not change the other.
     */
    private static final String HIVE_MANAGED_TABLE_BASE_DIR = "/warehouse/tablespace/managed/hive";

    public StorageMigrationService(final TransitionProvider transitionProvider,
                                   final HiveTableService hiveTableService,
                                   final HiveDatabaseService hiveDatabaseService,
                                   final ClusterProviderService clusterProviderService,
                                   final MetadataMappingService metadataMappingService) {
        super(transitionProvider, hiveTableService, hiveDatabaseService, clusterProviderService,
                metadataMappingService);
    }

    /**
     * Returns true (skip) whenever the database is on a different cluster. Only same-cluster
     * databases ever reach buildMigrationData.
     */
    @Override
    protected boolean shouldSkip(final boolean isSameCluster) {
        // StorageMigration only handles same-cluster migration; other databases are skipped.
        return !isSameCluster;
    }

    @Override
    protected StorageMigrationData buildMigrationData(
            final HiveDatabase sourceDatabase,
            final HiveDatabase targetDatabase,
            final String databaseNewLocationUri,
            final List<HiveTable> tablesToMigrate,
            final DatabaseMigrationContext context) {

        // Every database gets the same fixed settings: optimization off (skipOptimization true),
        // REPLICATION transfer, and both warehouse directories. Runtime versions, namespaces, new
        // table and partition locations, and resolved create statements come from the context
        // unchanged.
        return StorageMigrationData.builder()
                .sourceDatabase(sourceDatabase)
                .targetDatabase(targetDatabase)
                .databaseNewLocationUri(databaseNewLocationUri)
                .sourceRuntimeVersion(context.sourceRuntimeVersion())
                .targetRuntimeVersion(context.targetRuntimeVersion())
                .sourceHdfsNamespace(context.sourceHdfsNamespace())
                .targetNamespace(context.targetNamespace())
                .tablesToMigrate(tablesToMigrate)
                .tableNewLocations(context.tableNewLocations())
                .partitionNewLocations(context.partitionNewLocations())
                .resolvedCreateStatements(context.resolvedCreateStatements())
                .skipOptimization(true)
                .dataTransferType("REPLICATION")
                .externalWarehouseDir("/warehouse/tablespace/external/hive")
                .managedWarehouseDir(HIVE_MANAGED_TABLE_BASE_DIR)
                .build();
    }

    @Override
    protected String getMigrationTypeName() {
        // Returned as this flow's type name, in lower case.
        return "storage";
    }
}
