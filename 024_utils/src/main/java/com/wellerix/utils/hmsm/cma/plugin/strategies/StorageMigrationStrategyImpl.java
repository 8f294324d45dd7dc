package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hms.mirror.datastrategy.StorageMigrationDataStrategy;
import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.domain.DataMovementStrategyEnum;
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
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Implementation of StorageMigrationStrategy.
 * Executes data migration from HDFS to cloud storage (S3, ABFS, GCS, etc.),
 * transforming HDFS locations to cloud locations for Cloudera Migration Assistant.
 */
@Component
public class StorageMigrationStrategyImpl extends BaseMigrationStrategy<StorageMigrationRequest>
        implements StorageMigrationStrategy {

    private final ExecutionContextService executionContextService;
    private final StorageMigrationDataStrategy storageMigrationDataStrategy;

    public StorageMigrationStrategyImpl(ExecutionContextService executionContextService,
                                        StorageMigrationDataStrategy storageMigrationDataStrategy,
                                        HcfsConfigProfileService hcfsConfigProfileService) {
        super(hcfsConfigProfileService);
        this.executionContextService = executionContextService;
        this.storageMigrationDataStrategy = storageMigrationDataStrategy;
    }

    /**
     * Table DDL comes from LEFT, the source database, not RIGHT. Output order is: database SQL, an
     * optional USE, table SQL, per-table SET LOCATION, and then renames.
     */
    @Override
    public MigrationResponse build(StorageMigrationRequest request) {
        // Validate request
        validateRequest(request);

        DBMirror dbMirror = request.getDbMirror();

        // Get conversion result with target HCFS namespace
        ConversionResult conversionResult = getConversionResult(request);
        executionContextService.setConversionResult(conversionResult);

        // Get TableMirrors from request
        List<TableMirror> tableMirrors = request.getTableMirrors();

        // Execute storage migration data strategy for each table
        for (TableMirror tableMirror : tableMirrors) {
            boolean result = storageMigrationDataStrategy.build(dbMirror, tableMirror);
            // Returns the failing table's LEFT SQL and its errors joined with "; ". Earlier
            // tables' SQL is dropped.
            if (!result) {
                // Return failed status with error messages
                EnvironmentTable envTable = tableMirror.getEnvironmentTable(Environment.LEFT);
                String errors = String.join("; ", envTable.getErrors());
                return MigrationResponse.builder()
                        .status("FAILED")
                        .sqls(envTable.getSql())
                        .message(errors)
                        .build();
            }
        }

        // Detect if database was renamed
        boolean dbRenamed = !request.sourceDb().name().equalsIgnoreCase(request.targetDb().name());

        // Collect SQLs: database DDL from RIGHT, table DDL from LEFT (source DB context)
        List<Pair> allSqls = new ArrayList<>(dbMirror.getSql(Environment.RIGHT));

        // When renamed, insert USE {sourceDb} so table DDL executes in the correct database context
        if (dbRenamed) {
            // The name comparison ignores case, so "Sales" to "sales" is not a rename. For
            // example, source sales with target sales_new yields USE `sales`.
            String useSourceDb = MessageFormat.format("USE {0}", quoteIdentifier(request.sourceDb().name()));
            allSqls.add(new Pair("Selecting DB", useSourceDb));
        }

        // USE detection trims the action and ignores case. It only applies when the database is
        // renamed.
        tableMirrors.stream()
                .map(tableMirror -> tableMirror.getEnvironmentTable(Environment.LEFT))
                .map(EnvironmentTable::getSql)
                .flatMap(List::stream)
                .filter(Objects::nonNull)
                // When renamed, skip USE statements from the table SQL
                // so the USE sourceDb just added stays in effect
                .filter(pair -> !dbRenamed || pair.getAction() == null
                        || !pair.getAction().trim().toUpperCase().startsWith("USE "))
                .forEach(allSqls::add);

        // Tables with a newLocation get their own ALTER TABLE SET LOCATION statement;
        // the generated SET LOCATION statements for those tables are removed.

        // Build lookup maps once: table name → TableDto, names of tables with newLocation
        Map<String, TableDto> tableDtoByName = request.tablesToMigrate().stream()
                .collect(Collectors.toMap(TableDto::name, dto -> dto));
        // A null or blank newLocation counts as none: the master sends "" for a table without one.
        Set<String> tablesWithNewLocation = tableDtoByName.values().stream()
                .filter(t -> t.newLocation() != null && !t.newLocation().isBlank())
                .map(TableDto::name)
                .collect(Collectors.toSet());

        // Remove generated SET LOCATION SQLs that mention a table with a custom location
        allSqls.removeIf(pair -> {
            // Pairs with no action are always kept.
            if (pair.getAction() == null) return false;
            String action = pair.getAction().trim().toUpperCase();
            if (action.startsWith("ALTER TABLE") && action.contains("SET LOCATION")) {
                // Matching is a case-insensitive test of the quoted table name against the whole
                // statement, so a short name does not match inside other words.
                return tablesWithNewLocation.stream()
                        .anyMatch(name -> action.contains(quoteIdentifier(name).toUpperCase()));
            }
            return false;
        });

        // Inject per-table SET LOCATION statements using the actual table name from TableMirror
        for (TableMirror tableMirror : tableMirrors) {
            // Added only after the removal above, since these statements contain SET LOCATION and
            // the table name and would otherwise be removed too.
            TableDto tableDto = tableDtoByName.get(tableMirror.getName());
            if (tableDto != null && tablesWithNewLocation.contains(tableDto.name())) {
                // Double quotes would end the quoted location literal early
                String alterSql = MessageFormat.format("ALTER TABLE {0} SET LOCATION \"{1}\"",
                        quoteIdentifier(tableMirror.getName()),
                        tableDto.newLocation().replace("\"", "").replace("\\", "\\\\"));
                allSqls.add(new Pair("Alter Table Location", alterSql));
            }
        }

        // When the database is renamed, move each table from the source database to the target database.
        if (dbRenamed) {
            // Renames come last, so the unqualified SET LOCATION statements still run against the
            // source database selected by USE.
            for (TableMirror tableMirror : tableMirrors) {
                String sourceQualified = quoteIdentifier(request.sourceDb().name()) + "."
                        + quoteIdentifier(tableMirror.getName());
                String targetQualified = quoteIdentifier(request.targetDb().name()) + "."
                        + quoteIdentifier(tableMirror.getName());
                String renameSql = MessageFormat.format(
                        "ALTER TABLE {0} RENAME TO {1}", sourceQualified, targetQualified);
                allSqls.add(new Pair("Rename table", renameSql));
            }
        }

        // Return response with generated SQLs
        return MigrationResponse.builder()
                .status("SUCCESS")
                .sqls(allSqls)
                .build();
    }

    @Override
    protected JobDto createJobDto(StorageMigrationRequest request) {
        JobDto jobDto = new JobDto();
        jobDto.setName("StorageMigration_" + request.sourceDb().name());
        jobDto.setDescription("Storage migration for " + request.sourceDb().name());
        jobDto.setStrategy(DataStrategyEnum.STORAGE_MIGRATION);
        return jobDto;
    }

    @Override
    protected ConfigLiteDto getConfigLiteDto(StorageMigrationRequest request) {
        // Convert DataTransferType to DataMovementStrategyEnum
        DataMovementStrategyEnum dataMovementStrategy = switch (request.dataTransferType()) {
            // REPLICATION maps to DISTCP, and any other value maps to NA.
            case REPLICATION -> DataMovementStrategyEnum.DISTCP;
            case EXPORT_IMPORT -> DataMovementStrategyEnum.EXPORT_IMPORT;
            case SQL -> DataMovementStrategyEnum.SQL;
            default -> DataMovementStrategyEnum.NA;
        };

        StorageMigration storageMigration = new StorageMigration();
        storageMigration.setTranslationType(TranslationTypeEnum.ALIGNED);
        storageMigration.setDataMovementStrategy(dataMovementStrategy);
        storageMigration.setStrict(false);

        TransferConfig transfer = new TransferConfig();
        transfer.setStorageMigration(storageMigration);
        // A null warehouse leaves the transfer's own default in place.
        if (request.warehouse() != null) {
            transfer.setWarehouse(request.warehouse());
        }

        Optimization optimization = new Optimization();
        optimization.setSkip(request.skipOptimization());

        ConfigLiteDto config = new ConfigLiteDto();
        config.setTransfer(transfer);
        config.setOptimization(optimization);

        // Always enable ACID migration
        MigrateACID migrateACID = new MigrateACID();
        migrateACID.setOn(true);
        config.setMigrateACID(migrateACID);

        return config;
    }

    /**
     * Wraps a Hive identifier in backticks, doubling any backticks it contains.
     */
    private static String quoteIdentifier(String name) {
        // For example, a`b becomes `a``b`. A null name throws NullPointerException.
        return "`" + name.replace("`", "``") + "`";
    }
}
