package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;

import java.util.List;
import java.util.Map;

import lombok.Builder;

/**
 * Data bundle for storage migrations.
 * Holds the schema-only fields plus data transfer and warehouse directory settings.
 */
@Builder
public record StorageMigrationData(
        HiveDatabase sourceDatabase,
        HiveDatabase targetDatabase,
        String databaseNewLocationUri,
        String sourceRuntimeVersion,
        String targetRuntimeVersion,
        String sourceHdfsNamespace,
        String targetNamespace,
        List<HiveTable> tablesToMigrate,
        Map<Long, String> tableNewLocations,
        Map<String, String> partitionNewLocations,
        Map<Long, String> resolvedCreateStatements,
        boolean skipOptimization,
        String dataTransferType,
        String externalWarehouseDir,
        String managedWarehouseDir
) {
}
