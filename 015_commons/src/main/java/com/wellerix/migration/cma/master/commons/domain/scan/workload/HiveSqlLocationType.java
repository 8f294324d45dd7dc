/*
 * Kinds of storage a Hive SQL file location can have.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

public enum HiveSqlLocationType {
    HDFS,
    NODE,
    OZONE
}
