package com.wellerix.migration.cma.commons.domain.scan.workload;

/**
 * Where a hive SQL file is located
 */
public enum HiveSqlFileLocationType {
    /**
     * Chosen from the path prefix, tested in declaration order.
     */
    HDFS,
    LOCAL,
    REMOTE
}
