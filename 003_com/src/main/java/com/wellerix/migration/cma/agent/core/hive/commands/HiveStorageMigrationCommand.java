/*
 * Turns each storage migration request into a migration response and adds Hive ALTER PARTITION SET
 * LOCATION statements for partitioned tables. fetchMigrationRequests loads the requests for a
 * transition. buildMigrationResponse lets the storage strategy build the base response, and only
 * on a SUCCESS status appends the partition statements. Partition keys and locations are escaped
 * by the two static helpers before they go into the SQL. A statement whose exact text already
 * appears in the base SQL is not added again.
 */
package com.wellerix.migration.cma.agent.core.hive.commands;

import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.scanner.hive.HiveDbConnectionManager;
import com.wellerix.utils.hms.mirror.Pair;
import com.wellerix.utils.hmsm.cma.plugin.strategies.MigrationResponse;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationRequest;
import com.wellerix.utils.hmsm.cma.plugin.strategies.StorageMigrationStrategy;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * STORAGE_MIGRATION command for Hive Agent.
 */
@Component
public class HiveStorageMigrationCommand extends AbstractHiveMigrationCommand<StorageMigrationRequest> {

    private final HiveMigrationServiceClient hiveMigrationServiceClient;
    private final StorageMigrationStrategy storageMigrationStrategy;

    /**
     * Passes the connection manager and command execution service to the base class and keeps the
     * client and strategy for the two overrides.
     */
    public HiveStorageMigrationCommand(
            final HiveDbConnectionManager hiveDbConnectionManager,
            final ClusterCommandExecutionService clusterCommandExecutionService,
            final HiveMigrationServiceClient hiveMigrationServiceClient,
            final StorageMigrationStrategy storageMigrationStrategy) {
        super(hiveDbConnectionManager, clusterCommandExecutionService);
        this.hiveMigrationServiceClient = hiveMigrationServiceClient;
        this.storageMigrationStrategy = storageMigrationStrategy;
    }

    @Override
    protected Collection<StorageMigrationRequest> fetchMigrationRequests(
            Long transitionId) {
        return hiveMigrationServiceClient.getStorageMigrationRequests(transitionId);
    }

    @Override
    protected MigrationResponse buildMigrationResponse(StorageMigrationRequest request) {
        // The strategy's response is the starting point; any partition statements only ever come
        // after its own SQL.
        MigrationResponse response = storageMigrationStrategy.build(request);

        // A null status fails this check too, so only the exact string "SUCCESS" leads on to the
        // partition step.
        if (!"SUCCESS".equals(response.status())) {
            // Never add partition sqls if request failed
            return response;
        }

        List<Pair> partitionSqls =
                buildPartitionLocationSqls(request, response.sqls());

        // With nothing to add, the strategy's response object is returned unchanged.
        if (partitionSqls.isEmpty()) {
            return response;
        }

        // The strategy's list is copied, so appending here leaves the original response untouched;
        // base statements keep their order ahead of the partition ones.
        List<Pair> allSqls = new ArrayList<>(response.sqls());
        allSqls.addAll(partitionSqls);

        // The rebuilt response copies the status and message and changes only the SQL list.
        return MigrationResponse.builder()
                .status(response.status())
                .sqls(allSqls)
                .message(response.message())
                .build();
    }

    /**
     * Builds ALTER PARTITION SET LOCATION statements for all partitioned tables in the request.
     */
    List<Pair> buildPartitionLocationSqls(
            final StorageMigrationRequest request,
            final List<Pair> existingSqls) {
        // A request with no table list yields no partition statements rather than failing.
        if (request.tablesToMigrate() == null) {
            return List.of();
        }
        // Every existing action is joined into one text so each new statement can be checked with
        // a plain substring search.
        String existingSqlText = existingSqls.stream()
                .map(Pair::getAction)
                .collect(Collectors.joining("\n"));

        // With no target database, or an empty name, table names stay unqualified.
        String targetDbName = request.targetDb() != null ? request.targetDb().name() : null;
        List<Pair> result = new ArrayList<>();
        for (TableDto table : request.tablesToMigrate()) {
            // Tables with a null or empty partition map are skipped.
            if (table.partitions() == null || table.partitions().isEmpty()) {
                continue;
            }
            String qualifiedTableName = (targetDbName != null && !targetDbName.isEmpty())
                    ? targetDbName + "." + table.name()
                    : table.name();
            for (Map.Entry<String, String> entry : table.partitions().entrySet()) {
                String partSpec = toHivePartitionSpec(entry.getKey());
                String partLocation = escapeHiveStringLiteral(entry.getValue());
                // For table sales, target database dw, key "yr=2024/region=us" and location
                // /data/x this gives ALTER TABLE dw.sales PARTITION (`yr`='2024', `region`='us')
                // SET LOCATION "/data/x".
                String alterSql = "ALTER TABLE %s PARTITION (%s) SET LOCATION \"%s\""
                        .formatted(qualifiedTableName, partSpec, partLocation);
                // A statement already present in the strategy's SQL text is skipped so it is not
                // run twice.
                if (existingSqlText.contains(alterSql)) {
                    continue;
                }
                result.add(new Pair("Alter Table Partition %s Location".formatted(partSpec), alterSql));
            }
        }
        return result;
    }

    /**
     * Converts a simple partition spec key (e.g. "yr=2024/region=us") to Hive partition spec format
     * (e.g. "`yr`='2024', `region`='us'").
     */
    static String toHivePartitionSpec(String simplePartSpec) {
        return Arrays.stream(simplePartSpec.split("/"))
                .map(part -> {
                    final int eq = part.indexOf('=');
                    if (eq < 0) {
                        return part;
                    }
                    // Backticks inside the column name are doubled and the value is escaped, so
                    // for example key a`b becomes `a``b`.
                    return "`" + part.substring(0, eq).replace("`", "``") + "`='"
                            + escapeHiveStringLiteral(part.substring(eq + 1)) + "'";
                })
                .collect(Collectors.joining(", "));
    }

    private static String escapeHiveStringLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the ones added for quotes are not doubled again; for
        // example it's becomes it\'s. A null value is returned as null.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"");
    }

    @Override
    protected String getMigrationTypeName() {
        return "storage";
    }
}
