/*
 * Maps the type tag sent in command headers to a command type, where each constant stores its tag
 * and fromString scans them in declaration order.
 */
package com.wellerix.migration.cma.master.commons.commands;

/**
 * Enumerates the command types and their sent headers tag
 *
 */
public enum ClusterCommandTypeId {

    UNKNOWN("UNKNOWN"),
    COMPONENT_VERSION_SCAN("COMPONENT_VERSION_SCAN"),
    /**
     * This tag differs from the constant's name, so looking it up with valueOf would fail.
     */
    REFRESH_CLUSTER("refreshCluster"),
    HDFS_DATA_SCAN("HDFS_DATA_SCAN"),
    HIVE_TABLE_SCAN("HIVE_TABLE_SCAN"),
    HIVE_SRE_SCAN("HIVE_SRE_SCAN"),
    HBASE_TABLE_SCAN("HBASE_TABLE_SCAN"),
    HIVE_WF_SCAN("HIVE_WF_SCAN"),
    OOZIE_WF_SCAN("OOZIE_WF_SCAN"),
    SPARK_APP_SCAN("SPARK_APP_SCAN"),
    HDFS_DATA_SCAN_WITH_JAVA("HDFS_DATA_SCAN_WITH_JAVA"),
    OZONE_DATA_SCAN_WITH_JAVA("OZONE_DATA_SCAN_WITH_JAVA"),
    RANGER_POLICY_SCAN("RANGER_POLICY_SCAN"),
    MIGRATE_RANGER_POLICIES("MIGRATE_RANGER_POLICIES"),
    RM_CLUSTER_REGISTRATION("RM_CLUSTER_REGISTRATION"),
    ABORT_COMMAND("ABORT_COMMAND"),
    SCAN_CDE("SCAN_CDE"),
    GIT_SCAN("GIT_SCAN"),
    GIT_CREATE_CHANGE("GIT_CREATE_CHANGE");

    public final String type;

    ClusterCommandTypeId(String type) {
        this.type = type;
    }

    /**
     * Matching uses equals on the stored tag, so it is case-sensitive. Null or unknown input
     * returns UNKNOWN instead of throwing: "refreshCluster" gives REFRESH_CLUSTER, but
     * "REFRESH_CLUSTER" gives UNKNOWN.
     */
    public static ClusterCommandTypeId fromString(String type) {
        for (ClusterCommandTypeId commandType : ClusterCommandTypeId.values()) {
            if (commandType.type.equals(type)) {
                return commandType;
            }
        }
        return UNKNOWN;
    }
}
