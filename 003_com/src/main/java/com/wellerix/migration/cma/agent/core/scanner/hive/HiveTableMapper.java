/*
 * Converts a domain Hive table into the protobuf HiveTable message, splitting its fields into
 * general, table and partition sections. Every nullable domain value is replaced with a default of
 * an empty string, 0 or false, because generated protobuf setters reject null. The partition
 * builder is filled first, so the finished PartitionInfo can be attached in the final builder
 * chain.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTablePartition;
import com.wellerix.migration.cma.master_agent.v1.GeneralInfo;
import com.wellerix.migration.cma.master_agent.v1.HiveTable;
import com.wellerix.migration.cma.master_agent.v1.PartitionEntry;
import com.wellerix.migration.cma.master_agent.v1.PartitionInfo;
import com.wellerix.migration.cma.master_agent.v1.TableInfo;

import java.util.Optional;

public class HiveTableMapper {

    public static HiveTable toHiveTable(com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable hiveTable) {
        // The partition count and the partitioned flag are copied as given rather than derived
        // from the partition list, so a table with count 5 and no loaded partitions is sent with
        // count 5 and no entries.
        PartitionInfo.Builder partitionInfoBuilder = PartitionInfo.newBuilder()
                .setPartitionCount(Optional.ofNullable(hiveTable.getPartitionCount()).orElse(0L))
                .setPartitionKey(Optional.ofNullable(hiveTable.getPkeyName()).orElse(""))
                .setPartitioned(Optional.ofNullable(hiveTable.getIsPartitioned()).orElse(false));
        // A null partition list yields a PartitionInfo with no entries, and null fields inside an
        // entry become empty strings.
        if (hiveTable.getPartitions() != null) {
            for (HiveTablePartition partition: hiveTable.getPartitions()) {
                partitionInfoBuilder.addPartitions(PartitionEntry.newBuilder()
                        .setPartitionSpec(Optional.ofNullable(partition.getPartitionSpec()).orElse(""))
                        .setLocationUri(Optional.ofNullable(partition.getLocationUri()).orElse(""))
                        .build());
            }
        }


        return HiveTable.newBuilder()
                .setGeneralInfo(GeneralInfo.newBuilder()
                        .setDbId(Optional.ofNullable(hiveTable.getHiveDatabaseId()).orElse(0L))
                        .setTblName(Optional.ofNullable(hiveTable.getTblName()).orElse(""))
                        .setOwner(Optional.ofNullable(hiveTable.getOwner()).orElse(""))
                        .setOwnerType(Optional.ofNullable(hiveTable.getOwnerType()).orElse(""))
                        .build())
                .setTableInfo(TableInfo.newBuilder()
                        .setTblType(Optional.ofNullable(hiveTable.getTblType()).orElse(""))
                        .setTblSize(Optional.ofNullable(hiveTable.getTblSize()).orElse(0L))
                        .setTblFormat(Optional.ofNullable(hiveTable.getTblFormat()).orElse(""))
                        .setSerdeLibrary(Optional.ofNullable(hiveTable.getSerdeLibrary()).orElse(""))
                        .setTransactional(Optional.ofNullable(hiveTable.getTransactional()).orElse(false))
                        .build())
                .setLocationUri(Optional.ofNullable(hiveTable.getLocationUri()).orElse(""))
                .setCreateStatement(Optional.ofNullable(hiveTable.getCreateStatement()).orElse(""))
                .setPartitionInfo(partitionInfoBuilder.build())
                .build();
    }

}
