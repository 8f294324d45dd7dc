/*
 * Enumerates eleven scan role kinds covering data stores, tables, workflows, Spark applications
 * and access policies.
 */
package com.wellerix.migration.cma.master.commons.domain.scan;

public enum ScanRoleType {
    HDFS_DATA,
    OZONE_DATA,
    NODE_DATA,
    HIVE_TABLE,
    HIVE_SRE,
    HBASE_TABLE,
    HIVE_WF,
    OOZIE_WF,
    SPARK2_APP,
    SPARK3_APP,
    RANGER_POLICY
}
