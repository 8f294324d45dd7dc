package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Hive SQL file of a scan: its path and its text.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HiveSQLContentView {
    private String path;
    private String content;
}
