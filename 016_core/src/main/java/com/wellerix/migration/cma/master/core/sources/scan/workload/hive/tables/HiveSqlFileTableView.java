/*
 * Flat view of one table that a Hive SQL file references, identified by server, cluster and path.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class HiveSqlFileTableView {

    private Long serverId;

    private String clusterId;

    private String path;

    private String databaseName;

    private String tableName;

}
