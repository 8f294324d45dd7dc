/*
 * Turns Hive SQL file table entities into view objects by copying the server id, cluster id, path,
 * database name and table name through the view builder. The list method applies the single-item
 * method to each element.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileTable;

import java.util.List;
import java.util.stream.Collectors;

public class HiveSqlFileTableMapper {

    /**
     * Keeps the input order, and an empty list gives an empty list.
     */
    public static List<HiveSqlFileTableView> toHiveSqlFileTableViews(List<HiveSqlFileTable> hiveSqlFileTables) {
        return hiveSqlFileTables.stream().map(HiveSqlFileTableMapper::toHiveSqlFileTableView).collect(Collectors.toList());
    }

    public static HiveSqlFileTableView toHiveSqlFileTableView(HiveSqlFileTable hiveSqlFileTable) {
         return HiveSqlFileTableView.builder().
                 sourceServerId(hiveSqlFileTable.getSourceServerId()).
                 sourceClusterId(hiveSqlFileTable.getSourceClusterId()).
                 path(hiveSqlFileTable.getPath()).
                 databaseName(hiveSqlFileTable.getDatabaseName()).
                 tableName(hiveSqlFileTable.getTableName()).
                 build();
    }
}
