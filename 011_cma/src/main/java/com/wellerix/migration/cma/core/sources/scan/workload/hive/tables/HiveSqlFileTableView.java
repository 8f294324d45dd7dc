/*
 * Lombok data class with a builder that carries one Hive SQL file's table reference to clients.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.tables;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class HiveSqlFileTableView {
    private Long sourceServerId;
    private String sourceClusterId;
    private String path;
    private String databaseName;
    private String tableName;
}
