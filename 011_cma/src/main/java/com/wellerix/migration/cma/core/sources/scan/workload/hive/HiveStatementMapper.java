/*
 * Converts HiveStatement entities to HiveStatementView objects. The page and list overloads both
 * funnel into the stream version, which maps each element through toHiveStatementView and collects
 * the results into a list.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveStatement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveStatementMapper {

    public static Page<HiveStatementView> toHiveStatementViews(Page<HiveStatement> hiveStatements) {
        // Keeps the original Pageable and total count, so page 2 of size 50 over 120 rows yields
        // 20 views that still report 120 elements in total.
        return new PageImpl<>(toHiveStatementViews(hiveStatements.stream()),
                hiveStatements.getPageable(), hiveStatements.getTotalElements());
    }

    public static List<HiveStatementView> toHiveStatementViews(List<HiveStatement> hiveStatements) {
        return toHiveStatementViews(hiveStatements.stream());
    }

    public static List<HiveStatementView> toHiveStatementViews(Stream<HiveStatement> hiveStatementStream) {
        return hiveStatementStream.map(HiveStatementMapper::toHiveStatementView).collect(Collectors.toList());
    }

    /**
     * Copies only the server ID, cluster ID, path, statement and error message onto the view.
     */
    public static HiveStatementView toHiveStatementView(HiveStatement hiveStatement) {
        return HiveStatementView.builder()
                .sourceServerId(hiveStatement.getSourceServerId())
                .sourceClusterId(hiveStatement.getSourceClusterId())
                .path(hiveStatement.getPath())
                .statement(hiveStatement.getStatement())
                .errorMessage(hiveStatement.getErrorMessage())
                .build();
    }
}
