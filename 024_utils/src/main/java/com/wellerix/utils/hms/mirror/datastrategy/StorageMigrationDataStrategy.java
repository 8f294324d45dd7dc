/*
 * Plans an in-place storage move for one LEFT table: it keeps its database, and only its own
 * location and its partitions' locations change. build() returns false with an error for a missing
 * definition, SQL or EXPORT_IMPORT movement, no LOCATION, an invalid warehouse plan or an unknown
 * target namespace. A view, or a table already at its new location, gets an issue and true. The
 * translator aligns the new location with the warehouse plan; when that fails in non-strict mode,
 * the path is kept on the target namespace.
 */
package com.wellerix.utils.hms.mirror.datastrategy;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.DataMovementStrategyEnum;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.StorageMigration;
import com.wellerix.utils.hms.mirror.domain.Warehouse;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.service.ConversionResultService;
import com.wellerix.utils.hms.mirror.service.ExecutionContextService;
import com.wellerix.utils.hms.mirror.service.FeatureService;
import com.wellerix.utils.hms.mirror.service.StatsCalculatorService;
import com.wellerix.utils.hms.mirror.service.TableService;
import com.wellerix.utils.hms.mirror.service.TranslatorService;
import com.wellerix.utils.hms.mirror.service.WarehouseService;
import com.wellerix.utils.hms.util.TableUtils;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * STORAGE_MIGRATION: the table stays in the source database (LEFT) and moves its storage. The data
 * is copied by replication; the SQL built here points the table and its partitions at the new
 * locations, aligned with the target warehouse when one is set. Errors go to the LEFT table; a false
 * result means the table cannot be moved.
 */
@Slf4j
public class StorageMigrationDataStrategy {

    private final ExecutionContextService executionContextService;
    private final TranslatorService translatorService;
    private final WarehouseService warehouseService;

    /**
     * Statistics, features and table statements do not change when only the location moves. The
     * sixth collaborator belongs to the web program (its connections); the plugin passes null and
     * nothing here uses it.
     */
    public StorageMigrationDataStrategy(ConversionResultService conversionResultService,
                                        ExecutionContextService executionContextService,
                                        StatsCalculatorService statsCalculatorService,
                                        TranslatorService translatorService,
                                        FeatureService featureService,
                                        Object connectionPools,
                                        TableService tableService,
                                        WarehouseService warehouseService) {
        this.executionContextService = executionContextService;
        this.translatorService = translatorService;
        this.warehouseService = warehouseService;
    }

    public boolean build(DBMirror dbMirror, TableMirror tableMirror) {
        EnvironmentTable source = tableMirror.getEnvironmentTable(Environment.LEFT);
        String fullName = dbMirror.getName() + "." + tableMirror.getName();

        if (!TableUtils.hasDefinition(source)) {
            source.getErrors().add("Table " + fullName + " has no definition (SHOW CREATE TABLE)");
            return false;
        }
        StorageMigration storageMigration = executionContextService.getConversionResult().getConfig()
                .getTransfer().getStorageMigration();
        DataMovementStrategyEnum movement = storageMigration.getDataMovementStrategy();
        // The movement check comes before the view check, so even a view fails under SQL or
        // EXPORT_IMPORT movement.
        if (movement == DataMovementStrategyEnum.SQL || movement == DataMovementStrategyEnum.EXPORT_IMPORT) {
            source.getErrors().add("Data movement " + movement + " is not done by the storage migration of "
                    + fullName + "; it moves locations of data copied by replication (DISTCP)");
            return false;
        }
        if (TableUtils.isView(source)) {
            source.getIssues().add("View " + fullName + " has no storage to move");
            return true;
        }
        String location = TableUtils.getLocation(source.getDefinition());
        if (location == null) {
            source.getErrors().add("The definition of " + fullName + " has no LOCATION");
            return false;
        }

        Warehouse warehouse;
        try {
            // An IllegalArgumentException from the plan becomes this table's error; a null plan is
            // accepted and means no warehouse alignment.
            warehouse = warehouseService.getWarehousePlan();
        } catch (IllegalArgumentException e) {
            source.getErrors().add(e.getMessage());
            return false;
        }
        String newLocation = translatorService.translateTableLocation(tableMirror, location, warehouse);
        // Only a failed alignment against an actual warehouse gets the fallback; with no
        // warehouse, the first result already is the translation without one.
        if (newLocation == null && warehouse != null) {
            String kind = TableUtils.isExternal(source) ? "external" : "managed";
            // Strict mode turns the missing warehouse directory into an error; otherwise it is an
            // issue, and the location is translated again without the warehouse.
            if (storageMigration.isStrict()) {
                source.getErrors().add("No " + kind + " warehouse directory to align " + fullName + " with");
                return false;
            }
            source.getIssues().add("No " + kind + " warehouse directory to align " + fullName
                    + " with; its path is kept on the target namespace");
            newLocation = translatorService.translateTableLocation(tableMirror, location, null);
        }
        if (newLocation == null) {
            source.getErrors().add("The target namespace of " + fullName + " is not known");
            return false;
        }
        // A table already at its target location gets an issue and true without any SQL.
        if (newLocation.equals(location)) {
            source.getIssues().add("Table " + fullName + " is already at " + location);
            return true;
        }

        String table = TableUtils.quoteIdentifier(tableMirror.getName());
        // USE names dbMirror's name, since the table stays in its source database.
        source.getSql().add(new Pair("Selecting DB", "USE " + TableUtils.quoteIdentifier(dbMirror.getName())));
        source.getSql().add(new Pair("Alter Table Location",
                "ALTER TABLE " + table + " SET LOCATION \"" + escape(newLocation) + "\""));
        if (source.getPartitions() != null) {
            for (Map.Entry<String, String> partition : source.getPartitions().entrySet()) {
                String partitionLocation = translatorService.translatePartitionLocation(location, newLocation,
                        partition.getValue());
                // A partition whose translated location is null or blank gets no statement, while
                // the table's own SET LOCATION is still kept.
                if (partitionLocation == null || partitionLocation.isBlank()) {
                    continue;
                }
                // The translator turns the stored partition key into the spec used in the
                // PARTITION clause.
                String spec = translatorService.toPartitionSpec(partition.getKey());
                source.getSql().add(new Pair("Alter Table Partition Location",
                        "ALTER TABLE " + table + " PARTITION (" + spec + ") SET LOCATION \""
                                + escape(partitionLocation) + "\""));
            }
        }
        log.debug("Built storage-migration SQL for {}: {} -> {}", fullName, location, newLocation);
        return true;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash put in front of a quote
     * is not doubled again; for example C:\x becomes C:\\x and a"b becomes a\"b, which keeps the
     * location intact inside the double-quoted literal.
     */
    private static String escape(String location) {
        return location.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
