/*
 * Turns the LEFT definition of one table into a RIGHT definition and the statements that create it
 * there. build() checks in order: a missing definition is an error, while a view, or a
 * transactional table with ACID migration off, only gets an issue and returns true without SQL.
 * Otherwise the definition is normalized, renamed, stripped of location and statistics and stored
 * on the RIGHT side. The USE and create statements follow, then one ADD PARTITION statement for a
 * non-transactional table with partitions. True means no error, not that SQL was produced.
 */
package com.wellerix.utils.hms.mirror.datastrategy;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.MigrateACID;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.service.ConversionResultService;
import com.wellerix.utils.hms.mirror.service.ExecutionContextService;
import com.wellerix.utils.hms.mirror.service.FeatureService;
import com.wellerix.utils.hms.mirror.service.StatsCalculatorService;
import com.wellerix.utils.hms.mirror.service.TableService;
import com.wellerix.utils.hms.mirror.service.TranslatorService;
import com.wellerix.utils.hms.util.TableUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * SCHEMA_ONLY: builds the target (RIGHT) definition of a table from its source (LEFT) definition and
 * the SQL that creates it on the target, with the location on the target namespace and the
 * partitions added at their target locations. Errors go to the LEFT table; a false result means the
 * table cannot be built.
 */
@Slf4j
public class SchemaOnlyDataStrategy {

    private final ExecutionContextService executionContextService;
    private final StatsCalculatorService statsCalculatorService;
    private final TranslatorService translatorService;
    private final FeatureService featureService;
    private final TableService tableService;

    /**
     * The sixth collaborator belongs to the web program (its connections); the plugin passes null
     * and nothing here uses it.
     */
    public SchemaOnlyDataStrategy(ConversionResultService conversionResultService,
                                  ExecutionContextService executionContextService,
                                  StatsCalculatorService statsCalculatorService,
                                  TranslatorService translatorService,
                                  FeatureService featureService,
                                  Object connectionPools,
                                  TableService tableService) {
        this.executionContextService = executionContextService;
        this.statsCalculatorService = statsCalculatorService;
        this.translatorService = translatorService;
        this.featureService = featureService;
        this.tableService = tableService;
    }

    public boolean build(DBMirror dbMirror, TableMirror tableMirror) {
        EnvironmentTable source = tableMirror.getEnvironmentTable(Environment.LEFT);
        EnvironmentTable target = tableMirror.getEnvironmentTable(Environment.RIGHT);
        String fullName = dbMirror.getName() + "." + tableMirror.getName();

        if (!TableUtils.hasDefinition(source)) {
            source.getErrors().add("Table " + fullName + " has no definition (SHOW CREATE TABLE)");
            return false;
        }
        if (TableUtils.isView(source)) {
            source.getIssues().add("View " + fullName + " is not created by a schema-only migration");
            return true;
        }
        boolean acid = TableUtils.isACID(source);
        MigrateACID migrateACID = executionContextService.getConversionResult().getConfig().getMigrateACID();
        // A null MigrateACID setting counts as off, the same as one that is present but not on.
        if (acid && (migrateACID == null || !migrateACID.isOn())) {
            source.getIssues().add("Transactional table " + fullName + " is skipped: ACID migration is off");
            return true;
        }

        List<String> definition = TableUtils.normalize(source.getDefinition());
        // A false answer means the first normalized line is not CREATE TABLE; that line is quoted
        // in the error.
        if (!TableUtils.rewriteCreateTable(definition, tableMirror.getName(), TableUtils.isExternal(source))) {
            source.getErrors().add("The definition of " + fullName + " does not start with CREATE TABLE: "
                    + definition.get(0));
            return false;
        }
        // The location is set when the statement is built: the source's on the target namespace, or
        // the one the caller puts into the definition.
        TableUtils.removeLocation(definition);
        statsCalculatorService.removeStats(definition);
        // The definition is stored and converted on the RIGHT side before the create statement is
        // requested, and that request is given Environment.RIGHT.
        target.setDefinition(definition);
        featureService.convertManagedNonAcid(target);

        // The USE statement names the table's own database, so the create statement that follows
        // runs in it.
        target.getSql().add(new Pair("Selecting DB", "USE " + TableUtils.quoteIdentifier(tableMirror.getDbName())));
        target.getSql().add(new Pair("Creating Table", tableService.getCreateStatement(tableMirror, Environment.RIGHT)));

        if (source.getPartitions() != null && !source.getPartitions().isEmpty()) {
            // acid was computed once above; a transactional table that reaches this point has ACID
            // migration on, and its partitions only get an issue.
            if (acid) {
                source.getIssues().add("Partitions of transactional table " + fullName
                        + " are not added by location; they come with its data");
            } else {
                String sourceLocation = TableUtils.getLocation(source.getDefinition());
                // Without a source location, the target location stays null and each partition
                // location is translated against null table locations.
                String targetLocation = sourceLocation == null ? null
                        : translatorService.translateTableLocation(tableMirror, sourceLocation, null);
                // LinkedHashMap keeps the source's partition order, so the ADD statement lists the
                // partitions in that order.
                Map<String, String> partitions = new LinkedHashMap<>();
                source.getPartitions().forEach((spec, location) -> partitions.put(spec,
                        translatorService.translatePartitionLocation(sourceLocation, targetLocation, location)));
                // The translated partitions are stored on the target before
                // buildPartitionAddStatement receives it.
                target.setPartitions(partitions);
                target.getSql().add(new Pair("Alter Table Partition Add Location",
                        "ALTER TABLE " + TableUtils.quoteIdentifier(tableMirror.getName()) + " ADD IF NOT EXISTS\n"
                                + translatorService.buildPartitionAddStatement(target)));
            }
        }
        log.debug("Built schema-only SQL for {}", fullName);
        return true;
    }
}
