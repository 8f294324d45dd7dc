/*
 * Converts HiveStatement entities into HiveStatementView objects by copying server id, cluster id,
 * path, statement and error message field for field. The List and Page overloads both go through
 * the Stream overload, which maps each entity with toHiveStatementView.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveStatementMapper {

    public static Page<HiveStatementView> toHiveStatementViews(final Page<HiveStatement> hiveStatements) {
        // Rewraps the converted content with the source page's pageable and total element count,
        // so a client still sees the full result size and position even though only this page's
        // entities were converted.
        return new PageImpl<>(toHiveStatementViews(hiveStatements.stream()), hiveStatements.getPageable(), hiveStatements.getTotalElements());
    }

    public static List<HiveStatementView> toHiveStatementViews(final List<HiveStatement> hiveStatements) {
        return toHiveStatementViews(hiveStatements.stream());
    }

    public static List<HiveStatementView> toHiveStatementViews(final Stream<HiveStatement> hiveStatementStream) {
        return hiveStatementStream
                .map(HiveStatementMapper::toHiveStatementView)
                .collect(Collectors.toList());
    }

    public static HiveStatementView toHiveStatementView(final HiveStatement hiveStatement) {
        return HiveStatementView.builder()
                .sourceServerId(hiveStatement.getSourceServerId())
                .sourceClusterId(hiveStatement.getSourceClusterId())
                .path(hiveStatement.getPath())
                .statement(hiveStatement.getStatement())
                .errorMessage(hiveStatement.getErrorMessage())
                .build();
    }
}
