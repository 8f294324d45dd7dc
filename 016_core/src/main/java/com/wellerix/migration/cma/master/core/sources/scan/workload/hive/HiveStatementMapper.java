/*
 * Converts HiveStatement entities into HiveStatementView objects, one at a time or as a stream,
 * list or page. Each collection overload funnels through the stream variant and maps elements one
 * by one with toHiveStatementView.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveStatement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveStatementMapper {

    public static Page<HiveStatementView> toHiveStatementViews(Page<HiveStatement> hiveStatements) {
        // The pageable and total element count are taken from the source page rather than the
        // mapped list's size, so paging metadata survives the conversion.
        return new PageImpl<>(toHiveStatementViews(hiveStatements.stream()), hiveStatements.getPageable(),
                hiveStatements.getTotalElements());
    }

    public static List<HiveStatementView> toHiveStatementViews(List<HiveStatement> hiveStatements) {
        return toHiveStatementViews(hiveStatements.stream());
    }

    public static List<HiveStatementView> toHiveStatementViews(Stream<HiveStatement> hiveStatementStream) {
        return hiveStatementStream.map(HiveStatementMapper::toHiveStatementView).collect(Collectors.toList());
    }

    /**
     * Copies five fields: server id, cluster id, path, statement and error message.
     */
    public static HiveStatementView toHiveStatementView(HiveStatement hiveStatement) {
        return HiveStatementView.builder()
                .serverId(hiveStatement.getServerId())
                .clusterId(hiveStatement.getClusterId())
                .path(hiveStatement.getPath())
                .statement(hiveStatement.getStatement())
                .errorMessage(hiveStatement.getErrorMessage())
                .build();
    }
}
