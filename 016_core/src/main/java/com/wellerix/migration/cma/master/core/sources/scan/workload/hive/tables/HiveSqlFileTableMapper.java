/*
 * Converts stored Hive SQL file table entities into view objects. The page, collection and stream
 * overloads all route through the stream overload, which maps each entity with the single-entity
 * method.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTable;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveSqlFileTableMapper {

    /**
     * Reuses the source page's pageable and total element count, so paging metadata still
     * describes the full result set and not just the current slice. For example, page 0 of size 20
     * out of 57 rows reports 57 total, not 20.
     */
    public static Page<HiveSqlFileTableView> toHiveSqlFileTableViews(Page<HiveSqlFileTable> hiveSqlFileTables) {
        return new PageImpl<>(HiveSqlFileTableMapper.toHiveSqlFileTableViews(hiveSqlFileTables.stream()),
            hiveSqlFileTables.getPageable(), hiveSqlFileTables.getTotalElements());
    }

    public static List<HiveSqlFileTableView> toHiveSqlFileTableViews(Collection<HiveSqlFileTable> hiveSqlFileTables) {
        return HiveSqlFileTableMapper.toHiveSqlFileTableViews(hiveSqlFileTables.stream());
    }

    /**
     * Consumes the stream once. Empty input gives an empty list.
     */
    public static List<HiveSqlFileTableView> toHiveSqlFileTableViews(Stream<HiveSqlFileTable> hiveSqlFileTables) {
        return hiveSqlFileTables.map(HiveSqlFileTableMapper::toHiveSqlFileTableView).collect(Collectors.toList());
    }

    /**
     * Copies five fields one to one, and a null entity throws NullPointerException on the first
     * getter.
     */
    public static HiveSqlFileTableView toHiveSqlFileTableView(HiveSqlFileTable hiveSqlFileTable) {
        return HiveSqlFileTableView.builder()
            .serverId(hiveSqlFileTable.getServerId())
            .clusterId(hiveSqlFileTable.getClusterId())
            .path(hiveSqlFileTable.getPath())
            .databaseName(hiveSqlFileTable.getDatabaseName())
            .tableName(hiveSqlFileTable.getTableName())
            .build();
    }
}
