package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.datastrategy.SchemaOnlyDataStrategy;
import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.domain.DataStrategyEnum;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.domain.MigrateACID;
import com.wellerix.utils.hms.mirror.domain.Optimization;
import com.wellerix.utils.hms.mirror.domain.StorageMigration;
import com.wellerix.utils.hms.mirror.domain.TransferConfig;
import com.wellerix.utils.hms.mirror.domain.TranslationTypeEnum;
import com.wellerix.utils.hms.mirror.domain.core.DBMirror;
import com.wellerix.utils.hms.mirror.domain.core.EnvironmentTable;
import com.wellerix.utils.hms.mirror.domain.core.TableMirror;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.service.ExecutionContextService;
import com.wellerix.utils.hms.mirror.service.HcfsConfigProfileService;
import com.wellerix.utils.hms.mirror.service.TableService;
import com.wellerix.utils.hms.mirror.service.TranslatorService;
import com.wellerix.utils.hms.util.NamespaceUtils;
import com.wellerix.utils.hms.util.TableUtils;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Implementation of SchemaOnlyMigrationStrategy.
 * Executes schema-only migrations for Hive databases,
 * transforming HDFS locations to HCFS locations for Cloudera Migration Assistant.
 */
@Component
public class SchemaOnlyMigrationStrategyImpl extends BaseMigrationStrategy<SchemaOnlyMigrationRequest>
        implements SchemaOnlyMigrationStrategy {

    private final ExecutionContextService executionContextService;
    private final SchemaOnlyDataStrategy schemaOnlyDataStrategy;
    private final TableService tableService;
    private final TranslatorService translatorService;

    public SchemaOnlyMigrationStrategyImpl(ExecutionContextService executionContextService,
                                           SchemaOnlyDataStrategy schemaOnlyDataStrategy,
                                           HcfsConfigProfileService hcfsConfigProfileService,
                                           TableService tableService,
                                           TranslatorService translatorService) {
        super(hcfsConfigProfileService);
        this.executionContextService = executionContextService;
        this.schemaOnlyDataStrategy = schemaOnlyDataStrategy;
        this.tableService = tableService;
        this.translatorService = translatorService;
    }

    /**
     * Builds RIGHT-side DDL table by table and stops at the first table the strategy fails on.
     * Only external tables that are also named in tablesToMigrate get their locations rewritten.
     * Database statements come first in the result, then each table's statements in request order.
     */
    @Override
    public MigrationResponse build(SchemaOnlyMigrationRequest request) {
        // Validate request
        validateRequest(request);

        DBMirror dbMirror = request.getDbMirror();

        // Get conversion result with target HCFS namespace
        ConversionResult conversionResult = getConversionResult(request);
        // Stored in the execution context before any table is built by the loop below.
        executionContextService.setConversionResult(conversionResult);

        // Get TableMirrors from request
        List<TableMirror> tableMirrors = request.getTableMirrors();

        // Build lookup map for table DTOs
        Map<String, TableDto> tableDtoByName = request.tablesToMigrate().stream()
                .collect(Collectors.toMap(TableDto::name, dto -> dto));

        // Execute schema-only data strategy for each table
        for (TableMirror tableMirror : tableMirrors) {
            boolean result = schemaOnlyDataStrategy.build(dbMirror, tableMirror);
            // A single failed table aborts the whole request, and SQL already built for earlier
            // tables is not returned; the message holds the failed table's errors.
            if (!result) {
                // Return failed status
                return MigrationResponse.builder()
                        .status("FAILED")
                        .message(String.join("; ", tableMirror.getEnvironmentTable(Environment.LEFT).getErrors()))
                        .build();
            }

            // Check if this is an external table that needs special handling
            EnvironmentTable rightEnvTable = tableMirror.getEnvironmentTable(Environment.RIGHT);
            // A table missing from tablesToMigrate gets null here and keeps the strategy's output
            // unchanged. The map comes from toMap, so two DTOs with the same name throw
            // IllegalStateException before any table is processed.
            TableDto tableDto = tableDtoByName.get(tableMirror.getName());
            if (tableDto != null && TableUtils.isExternal(rightEnvTable)) {
                // Full LOCATION field replacement for external tables
                String targetLocation = resolveExternalTableLocation(tableDto, request);
                // Null means there is no usable newLocation, location or namespace, so the
                // strategy's definition and create statement stay as built.
                if (targetLocation != null) {
                    // The definition must change first, because the create statement is
                    // regenerated from the RIGHT definition.
                    insertLocation(rightEnvTable.getDefinition(), targetLocation);
                    replaceCreateStatement(rightEnvTable, tableMirror);
                }

                // Update partition locations with target namespace
                if (tableDto.partitions() != null && !tableDto.partitions().isEmpty()) {
                    // Partitions are rewritten even when the table location above was left alone.
                    String targetNamespace = request.targetDb().hcfsNamespace();
                    Map<String, String> resolvedPartitions = new LinkedHashMap<>();
                    for (Map.Entry<String, String> entry : tableDto.partitions().entrySet()) {
                        String partLoc = entry.getValue();
                        // A null namespace or partition location keeps the original value.
                        // LinkedHashMap keeps the DTO's partition order.
                        if (targetNamespace != null && partLoc != null) {
                            resolvedPartitions.put(entry.getKey(), NamespaceUtils.replaceNamespace(partLoc, targetNamespace));
                        } else {
                            resolvedPartitions.put(entry.getKey(), partLoc);
                        }
                    }
                    // Must precede replacePartitionStatement, which rebuilds the ADD PARTITION
                    // clause from these partitions.
                    rightEnvTable.setPartitions(resolvedPartitions);
                    replacePartitionStatement(rightEnvTable);
                }
            }
        }

        // Gather all SQL statements from the conversion
        List<Pair> dbSqls = dbMirror.getSql(Environment.RIGHT);
        // Null pairs are dropped, and the order follows tableMirrors.
        List<Pair> tableSqls = tableMirrors.stream()
                .map(tableMirror -> tableMirror.getEnvironmentTable(Environment.RIGHT))
                .map(EnvironmentTable::getSql)
                .flatMap(List::stream)
                .filter(Objects::nonNull)
                .toList();

        // Combine database and table SQLs
        List<Pair> allSqls = new ArrayList<>(dbSqls);
        allSqls.addAll(tableSqls);

        // Return response with generated SQLs
        return MigrationResponse.builder()
                .status("SUCCESS")
                .sqls(allSqls)
                .build();
    }

    @Override
    protected ConfigLiteDto getConfigLiteDto(SchemaOnlyMigrationRequest request) {
        StorageMigration storageMigration = new StorageMigration();
        storageMigration.setTranslationType(TranslationTypeEnum.ALIGNED);

        TransferConfig transfer = new TransferConfig();
        transfer.setStorageMigration(storageMigration);

        Optimization optimization = new Optimization();
        optimization.setSkip(request.skipOptimization());

        ConfigLiteDto config = new ConfigLiteDto();
        config.setTransfer(transfer);
        config.setOptimization(optimization);

        // Handle ACID table migration based on user preference
        if (request.migrateACID() != null) {
            // A supplied MigrateACID is used as given, even if it is turned off; only null falls
            // back to on.
            config.setMigrateACID(request.migrateACID());
        } else {
            // Default behavior: enable ACID migration
            MigrateACID migrateACID = new MigrateACID();
            migrateACID.setOn(true);
            config.setMigrateACID(migrateACID);
        }

        return config;
    }

    @Override
    protected JobDto createJobDto(SchemaOnlyMigrationRequest request) {
        JobDto jobDto = new JobDto();
        jobDto.setName("SchemaOnlyMigration_" + request.getDbMirror().getName());
        jobDto.setDescription("Schema only migration for " + request.getDbMirror().getName());
        jobDto.setStrategy(DataStrategyEnum.SCHEMA_ONLY);
        return jobDto;
    }

    /**
     * Resolves the target location for an external table.
     * Priority: CMA-provided newLocation > namespace replacement > null (vanilla mirror fallback).
     */
    private String resolveExternalTableLocation(TableDto tableDto, SchemaOnlyMigrationRequest request) {
        // First choice: CMA-provided newLocation
        if (tableDto.newLocation() != null && !tableDto.newLocation().isBlank()) {
            // A blank newLocation counts as absent and falls through to namespace replacement.
            return tableDto.newLocation();
        }

        // Otherwise: namespace replacement of the current location
        if (tableDto.location() != null && !tableDto.location().isBlank()) {
            String targetNamespace = request.targetDb().hcfsNamespace();
            if (targetNamespace != null) {
                return NamespaceUtils.replaceNamespace(tableDto.location(), targetNamespace);
            }
        }

        return null;
    }

    /**
     * Inserts a LOCATION clause before TBLPROPERTIES, or at the end of the table definition.
     */
    private void insertLocation(List<String> definition, String location) {
        // Only an element exactly equal to "TBLPROPERTIES (" matches. The definition list must be
        // mutable.
        int insertIdx = definition.indexOf("TBLPROPERTIES (");
        if (insertIdx < 0) {
            insertIdx = definition.size();
        }
        definition.add(insertIdx, "LOCATION");
        definition.add(insertIdx + 1, "'" + location.replace("'", "").replace("\\", "\\\\") + "'");
    }

    /**
     * Replaces the "Creating Table" SQL statement with one regenerated from the RIGHT table definition.
     */
    private void replaceCreateStatement(EnvironmentTable envTable, TableMirror tableMirror) {
        String newCreateStmt = tableService.getCreateStatement(tableMirror, Environment.RIGHT);
        List<Pair> sqlList = envTable.getSql();
        // Only the first "Creating Table" pair is replaced. If none exists, nothing is added.
        for (int i = 0; i < sqlList.size(); i++) {
            if ("Creating Table".equals(sqlList.get(i).getDescription())) {
                sqlList.set(i, new Pair("Creating Table", newCreateStmt));
                break;
            }
        }
    }

    /**
     * Replaces the "Alter Table Partition Add Location" SQL statement with one rebuilt
     * from the table's current partitions.
     */
    private void replacePartitionStatement(EnvironmentTable envTable) {
        String tableParts = translatorService.buildPartitionAddStatement(envTable);
        // An empty partition clause leaves the existing statement untouched.
        if (tableParts == null || tableParts.isBlank()) {
            return;
        }
        // The table name is inserted unquoted.
        String addPartSql = MessageFormat.format("ALTER TABLE {0} ADD IF NOT EXISTS\n{1}",
                envTable.getName(), tableParts);
        // Find and replace the existing partition SQL statement
        List<Pair> sqlList = envTable.getSql();
        // Only the first matching pair is replaced. If none exists, the rebuilt statement is not
        // added.
        for (int i = 0; i < sqlList.size(); i++) {
            if ("Alter Table Partition Add Location".equals(sqlList.get(i).getDescription())) {
                sqlList.set(i, new Pair("Alter Table Partition Add Location", addPartSql));
                return;
            }
        }
    }

}
