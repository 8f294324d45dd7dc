package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master_agent.v1.GeneralInfo;
import com.wellerix.migration.cma.master_agent.v1.HiveDatabaseToMigrate;
import com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate;
import com.wellerix.migration.cma.master_agent.v1.PartitionEntry;
import com.wellerix.migration.cma.master_agent.v1.PartitionInfo;
import com.wellerix.migration.cma.master_agent.v1.TableInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns master-side domain records into the protobuf messages sent to agents. Protobuf setters
 * throw on null, which is why every optional value is defaulted before it is set.
 */
final class HiveMigrationGrpcMapperUtils {

    private HiveMigrationGrpcMapperUtils() {
    }

    /**
     * Builds a HiveDatabaseToMigrate from a source database record.
     *
     * @param sourceDb the source database
     * @param runtimeVersion Hive runtime version (empty if null)
     * @param hdfsNamespace HDFS namespace (empty if null)
     */
    static HiveDatabaseToMigrate toSourceDbToMigrate(HiveDatabase sourceDb, String runtimeVersion,
                                                      String hdfsNamespace) {
        // The source database keeps its own location, and a null location is sent as "".
        com.wellerix.migration.cma.master_agent.v1.HiveDatabase protoDb =
                toProtoDatabase(sourceDb, nullToEmpty(sourceDb.getLocationUri()));

        return HiveDatabaseToMigrate.newBuilder()
                .setHiveDatabase(protoDb)
                .setRuntimeVersion(nullToEmpty(runtimeVersion))
                .setHdfsNamespace(nullToEmpty(hdfsNamespace))
                .build();
    }

    /**
     * Builds a HiveDatabaseToMigrate from a target database record, falling back to the source database.
     * The database's locationUri is replaced with databaseNewLocationUri when one is given.
     *
     * @param sourceDb the source database (used when targetDb is null)
     * @param targetDb the target database (may be null)
     * @param databaseNewLocationUri the resolved new location for the database (may be null)
     * @param runtimeVersion Hive runtime version (empty if null)
     * @param hdfsNamespace HDFS namespace (empty if null)
     */
    static HiveDatabaseToMigrate toTargetDbToMigrate(HiveDatabase sourceDb, HiveDatabase targetDb,
                                                      String databaseNewLocationUri,
                                                      String runtimeVersion, String hdfsNamespace) {
        // The target record wins whenever one exists. Only its absence falls back to the source.
        HiveDatabase effectiveDb = (targetDb != null) ? targetDb : sourceDb;
        // Any non-null new location overrides, even "". For example, passing "" sends "" rather
        // than the database's stored location. Only null falls back.
        String locationUri = (databaseNewLocationUri != null) ? databaseNewLocationUri
                                                              : nullToEmpty(effectiveDb.getLocationUri());
        com.wellerix.migration.cma.master_agent.v1.HiveDatabase protoDb =
                toProtoDatabase(effectiveDb, locationUri);

        return HiveDatabaseToMigrate.newBuilder()
                .setHiveDatabase(protoDb)
                .setRuntimeVersion(nullToEmpty(runtimeVersion))
                .setHdfsNamespace(nullToEmpty(hdfsNamespace))
                .build();
    }

    /**
     * Maps a list of tables with resolved new locations and create statements to
     * the protobuf {@link HiveTableToMigrate} messages.
     *
     * @param tables               the tables to map
     * @param tableNewLocations    map of table.id → resolved new table location URI (may be null)
     * @param partitionNewLocations map of sourcePartitionLocation → resolved new partition location URI (may be null)
     * @param resolvedCreateStatements optional map of table.id → create statement override (may be null)
     */
    static List<HiveTableToMigrate> toProtoTablesToMigrate(
            List<HiveTable> tables,
            Map<Long, String> tableNewLocations,
            Map<String, String> partitionNewLocations,
            Map<Long, String> resolvedCreateStatements) {
        // Null maps become empty maps so the per-table lookups below return null instead of
        // failing.
        Map<Long, String> locations = (tableNewLocations != null) ? tableNewLocations : Collections.emptyMap();
        Map<String, String> partLocations =
                (partitionNewLocations != null) ? partitionNewLocations : Collections.emptyMap();
        Map<Long, String> createStmts =
                (resolvedCreateStatements != null) ? resolvedCreateStatements : Collections.emptyMap();

        // Lookups use the table id as the key. A table with no entry gets no new location and
        // keeps its own create statement.
        return tables.stream()
                .map(table -> toProtoTableToMigrate(table,
                        locations.get(table.getId()),
                        partLocations,
                        createStmts.get(table.getId())))
                .toList();
    }

    /**
     * Every nullable string goes through this before it reaches a protobuf setter.
     */
    static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * The caller passes locationUri already resolved and non-null, so it is set without
     * defaulting.
     */
    private static com.wellerix.migration.cma.master_agent.v1.HiveDatabase toProtoDatabase(
            HiveDatabase db, String locationUri) {
        return com.wellerix.migration.cma.master_agent.v1.HiveDatabase.newBuilder()
                .setName(nullToEmpty(db.getName()))
                .setLocationUri(locationUri)
                .setOwner(nullToEmpty(db.getOwner()))
                .setOwnerType(nullToEmpty(db.getOwnerType()))
                .build();
    }

    private static HiveTableToMigrate toProtoTableToMigrate(HiveTable hiveTable,
                                                             String newLocationUri,
                                                             Map<String, String> partitionNewLocations,
                                                             String resolvedCreateStatement) {
        // The table counts as partitioned if the flag is true or it has any partition entries. A
        // table with two partitions but a null flag is still sent as partitioned. A null count is
        // sent as 0.
        PartitionInfo.Builder partitionInfoBuilder = PartitionInfo.newBuilder()
                .setPartitionKey(nullToEmpty(hiveTable.getPkeyName()))
                .setPartitionCount(hiveTable.getPartitionCount() != null ? hiveTable.getPartitionCount() : 0)
                .setPartitioned(
                        (hiveTable.getIsPartitioned() != null && hiveTable.getIsPartitioned())
                        || (hiveTable.getPartitions() != null && !hiveTable.getPartitions().isEmpty()));

        if (hiveTable.getPartitions() != null) {
            for (HiveTablePartition p : hiveTable.getPartitions()) {
                // The partition's original location is the lookup key. An unmapped partition keeps
                // its original location, and a null result becomes "".
                partitionInfoBuilder.addPartitions(
                        PartitionEntry.newBuilder()
                                .setPartitionSpec(nullToEmpty(p.getPartitionSpec()))
                                .setLocationUri(nullToEmpty(
                                        partitionNewLocations.getOrDefault(p.getLocationUri(), p.getLocationUri())))
                                .build()
                );
            }
        }

        // Prefer the resolved create statement; fall back to the table's own
        String createStatement = (resolvedCreateStatement != null) ? resolvedCreateStatement
                                                                    : hiveTable.getCreateStatement();

        // Null boxed numbers become 0 and null booleans become false, because protobuf scalars
        // cannot hold null. The table keeps its original locationUri, and the resolved one goes
        // only in the wrapper below.
        com.wellerix.migration.cma.master_agent.v1.HiveTable protoTable =
                com.wellerix.migration.cma.master_agent.v1.HiveTable.newBuilder()
                        .setId(hiveTable.getId() != null ? hiveTable.getId() : 0L)
                        .setGeneralInfo(GeneralInfo.newBuilder()
                                .setTblName(nullToEmpty(hiveTable.getTblName()))
                                .setDbId(hiveTable.getHiveDatabaseId() != null ? hiveTable.getHiveDatabaseId() : 0L)
                                .setOwner(nullToEmpty(hiveTable.getOwner()))
                                .setOwnerType(nullToEmpty(hiveTable.getOwnerType()))
                                .build())
                        .setTableInfo(TableInfo.newBuilder()
                                .setTblType(nullToEmpty(hiveTable.getTblType()))
                                .setTblSize(hiveTable.getTblSize() != null ? hiveTable.getTblSize() : 0L)
                                .setTblFormat(nullToEmpty(hiveTable.getTblFormat()))
                                .setSerdeLibrary(nullToEmpty(hiveTable.getSerdeLibrary()))
                                .setTransactional(hiveTable.getTransactional() != null
                                        && hiveTable.getTransactional())
                                .build())
                        .setLocationUri(nullToEmpty(hiveTable.getLocationUri()))
                        .setPartitionInfo(partitionInfoBuilder.build())
                        .setCreateStatement(nullToEmpty(createStatement))
                        .build();

        // A missing new location is sent as "", so the receiver cannot tell it apart from an
        // explicitly empty one.
        return HiveTableToMigrate.newBuilder()
                .setHiveTable(protoTable)
                .setNewLocationUri(nullToEmpty(newLocationUri))
                .build();
    }
}
