/*
 * Turns HiveSQLFile entities into HiveSQLFileView rows one page at a time, keeping the original
 * page request and total element count so paging metadata survives the conversion.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.HiveStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class HiveSQLFileMapper {
    public static Page<HiveSQLFileView> toHiveSQLFileViews(Page<HiveSQLFile> hiveSQLFiles) {
        return new PageImpl(
                hiveSQLFiles
                        .stream()
                        .map(HiveSQLFileMapper::toHiveSQLFileView)
                        .collect(Collectors.toList()),
                hiveSQLFiles.getPageable(),
                hiveSQLFiles.getTotalElements());
    }

    /**
     * Total counts only statements whose text is non-blank: a file with three statements, one of
     * them only whitespace, gets total 2, and a null statement list gives 0. Labels are copied
     * into a new list.
     */
    public static HiveSQLFileView toHiveSQLFileView(HiveSQLFile hiveSQLFile) {
        return HiveSQLFileView.builder()
        .sourceServerId(hiveSQLFile.getSourceServerId())
        .sourceClusterId(hiveSQLFile.getSourceClusterId())
        .path(hiveSQLFile.getPath())
        .labels(new ArrayList<>(hiveSQLFile.getLabels()))
        .total(hiveSQLFile.getHiveStatements() != null ? hiveSQLFile.getHiveStatements().stream().filter(hiveStatement -> StringUtils.isNotBlank(hiveStatement.getStatement())).collect(Collectors.toList()).size() : 0)
        .build();
    }
}
