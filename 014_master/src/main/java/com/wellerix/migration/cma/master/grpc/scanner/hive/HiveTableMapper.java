/*
 * Converts a batch of scanned tables received from the agent into master-side domain HiveTable
 * objects, all stamped with one cluster key built from the ManagedClusterId. Each proto table's
 * nested general, table and partition info blocks are flattened into builder fields, and its
 * partition entries become HiveTablePartition objects. Protobuf getters return defaults rather
 * than null, so values the agent left unset arrive as empty strings, zero or false.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

import java.util.List;
import java.util.stream.Collectors;

public class HiveTableMapper {

    private HiveTableMapper() {
    }

    /**
     * Returns an unmodifiable list in input order. An empty input gives an empty list.
     */
    public static List<com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable> toHiveTable(
            ManagedClusterId managedClusterId, List<HiveTable> hiveTables) {
        // The cluster key is built once and shared by every table in the batch.
        var clusterId = ClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();
        return hiveTables.stream()
                .map(scannedHiveTable -> {
                    var hiveTableBuilder = com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable.builder();
                    // An unset proto id reads as 0, so only positive ids are copied. A table with
                    // id 0 leaves the builder's id at its default.
                    if (scannedHiveTable.getId() > 0) {
                        hiveTableBuilder.id(scannedHiveTable.getId());
                    }
                    // An absent general info block comes back as the default instance, giving an
                    // empty name and a database id of 0.
                    var generalInfo = scannedHiveTable.getGeneralInfo();
                    hiveTableBuilder
                            .hiveDatabaseId(generalInfo.getDbId())
                            .tblName(generalInfo.getTblName())
                            .owner(generalInfo.getOwner())
                            .ownerType(generalInfo.getOwnerType());
                    var tableInfo = scannedHiveTable.getTableInfo();
                    hiveTableBuilder
                            .tblType(tableInfo.getTblType())
                            .tblSize(tableInfo.getTblSize())
                            .tblFormat(tableInfo.getTblFormat())
                            .serdeLibrary(tableInfo.getSerdeLibrary())
                            .transactional(tableInfo.getTransactional());
                    hiveTableBuilder
                            .locationUri(scannedHiveTable.getLocationUri())
                            .createStatement(scannedHiveTable.getCreateStatement());
                    // Count, key and the partitioned flag are copied as sent, not recomputed from
                    // the entry list. For example, partitioned=false with two entries stays false
                    // here.
                    var partitionInfo = scannedHiveTable.getPartitionInfo();
                    hiveTableBuilder
                            .partitionCount(partitionInfo.getPartitionCount())
                            .pkeyName(partitionInfo.getPartitionKey())
                            .isPartitioned(partitionInfo.getPartitioned());
                    // An empty entry list yields an empty, mutable list rather than null.
                    hiveTableBuilder
                            .partitions(
                                    partitionInfo.getPartitionsList().stream()
                                            .map(partitionEntry -> HiveTablePartition.builder()
                                                    .partitionSpec(partitionEntry.getPartitionSpec())
                                                    .locationUri(partitionEntry.getLocationUri())
                                                    .build()
                                            ).collect(Collectors.toList())
                            );
                    return hiveTableBuilder
                            .clusterId(clusterId)
                            .build();
                }
        ).toList();
    }
}
