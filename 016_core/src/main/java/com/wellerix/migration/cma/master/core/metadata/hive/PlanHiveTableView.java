/*
 * Flattens a PlanHiveTable, meaning a HiveTable plus its planned new location, into a flat view
 * record for the paged API.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;

import lombok.Builder;

@Builder
public record PlanHiveTableView(
        Long hiveTableId,
        String databaseName,
        String tableName,
        String tableType,
        String tableFormat,
        String locationUri,
        String newLocationUri,
        Long sourceLocationId,
        Long serverId,
        String clusterId
) {

    public static PlanHiveTableView from(PlanHiveTable data) {
        // A missing database or cluster id gives null for databaseName, serverId and clusterId
        // rather than throwing. newLocationUri comes from the plan wrapper, not from the table.
        HiveTable ht = data.hiveTable();
        return PlanHiveTableView.builder()
                .hiveTableId(ht.getId())
                .databaseName(ht.getHiveDatabase() != null ? ht.getHiveDatabase().getName() : null)
                .tableName(ht.getTblName())
                .tableType(ht.getTblType())
                .tableFormat(ht.getTblFormat())
                .locationUri(ht.getLocationUri())
                .newLocationUri(data.newLocationUri())
                .serverId(ht.getClusterId() != null ? ht.getClusterId().getServerId() : null)
                .clusterId(ht.getClusterId() != null ? ht.getClusterId().getClusterId() : null)
                .build();
    }
}
