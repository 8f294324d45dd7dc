/*
 * Converts HiveSQLFile entities into HiveSQLFileView objects, either one at a time or a page at a
 * time. Each view carries a statement count and two table-recognition flags derived from the
 * file's child records.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveSQLFileMapper {

    public static Page<HiveSQLFileView> toHiveSQLFileViews(Page<HiveSQLFile> hiveSQLFiles) {
        // Only the content is mapped; the source page's pageable and total count are passed
        // through unchanged.
        return new PageImpl<>(hiveSQLFiles.stream().map(HiveSQLFileMapper::toHiveSQLFileView).collect(Collectors.toList()),
                hiveSQLFiles.getPageable(),
                hiveSQLFiles.getTotalElements());
    }

    public static HiveSQLFileView toHiveSQLFileView(HiveSQLFile hiveSQLFile) {
        // The total counts statements with non-blank text and is 0 when the statement list is
        // null, so statements "SELECT 1", " " and null give 1. A table counts as recognized when
        // both its database and table names are non-empty. The two flags are tested separately, so
        // a file can set both, and a file with no tables sets neither. Labels are copied into a
        // new list.
        return HiveSQLFileView.builder()
                .sourceServerId(hiveSQLFile.getSourceServerId())
                .sourceClusterId(hiveSQLFile.getSourceClusterId())
                .path(hiveSQLFile.getPath())
                .labels(new ArrayList<>(hiveSQLFile.getLabels()))
                .total(hiveSQLFile.getHiveStatements() != null ?
                        hiveSQLFile.getHiveStatements().stream().filter(hiveStatement -> StringUtils.isNotBlank(hiveStatement.getStatement())).collect(Collectors.toList()).size() : 0L)
                .containsRecognizedDbsAndTables(hiveSQLFile.getHiveSqlFileTables()
                        .stream()
                        .anyMatch(hiveSqlFileTable -> !hiveSqlFileTable.getDatabaseName().isEmpty() && !hiveSqlFileTable.getTableName().isEmpty()))
                .containsNotRecognizedDbsAndTables(hiveSQLFile.getHiveSqlFileTables()
                        .stream()
                        .anyMatch(hiveSqlFileTable -> hiveSqlFileTable.getDatabaseName().isEmpty() || hiveSqlFileTable.getTableName().isEmpty()))
                .build();
    }
}
