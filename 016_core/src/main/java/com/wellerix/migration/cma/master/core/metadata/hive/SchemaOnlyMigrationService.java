/*
 * Adapts the generic Hive migration base to schema-only runs. The constructor passes all five
 * collaborators straight to the superclass. The overridden hooks do three things: decline a run
 * when source and target are the same cluster, pack the migration inputs into a
 * SchemaOnlyMigrationData, and label the type "schema-only".
 */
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
 * Hive migration service for schema-only migrations.
 */
@Service
public class SchemaOnlyMigrationService extends AbstractHiveMigrationService<SchemaOnlyMigrationData> {

    /**
     * This class holds no state of its own, and every dependency is stored by
     * AbstractHiveMigrationService.
     */
    public SchemaOnlyMigrationService(TransitionProvider transitionProvider,
                                      HiveTableService hiveTableService,
                                      HiveDatabaseService hiveDatabaseService,
                                      ClusterProviderService clusterProviderService,
                                      MetadataMappingService metadataMappingService) {
        super(transitionProvider, hiveTableService, hiveDatabaseService, clusterProviderService, metadataMappingService);
    }

    /**
     * A different cluster never causes a skip here, so every cross-cluster pair goes ahead.
     */
    @Override
    protected boolean shouldSkip(boolean isSameCluster) {
        // Skip if source and target are the same cluster
        return isSameCluster;
    }

    @Override
    protected SchemaOnlyMigrationData buildMigrationData(HiveDatabase sourceDatabase,
                                                         HiveDatabase targetDatabase,
                                                         String databaseNewLocationUri,
                                                         List<HiveTable> tablesToMigrate,
                                                         DatabaseMigrationContext context) {
        // The three arguments give the database pair and its new location. Runtime versions,
        // namespaces, the table and partition location maps and the resolved CREATE statements
        // come unchanged from the context. Unlike StorageMigrationData, this bundle has no
        // transfer-type, optimization or warehouse-directory fields.
        return SchemaOnlyMigrationData.builder()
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
                .build();
    }

    @Override
    protected String getMigrationTypeName() {
        // This label names the migration type that the base class works with.
        return "schema-only";
    }
}
