/*
 * Enum of three constants for where a Hive SQL file sits.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

public enum HiveSqlFileLocationType {
    HDFS, LOCAL, REMOTE;
}
