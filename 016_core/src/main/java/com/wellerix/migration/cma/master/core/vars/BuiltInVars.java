/*
 * Fixed set of built-in variable names. Each constant carries in varName the string under which
 * plugin var services publish its descriptor, as CdeVarService does with HAS_CDE_DATA_TO_MIGRATE.
 */
package com.wellerix.migration.cma.master.core.vars;

public enum BuiltInVars {

    HAS_HDFS_DATA_TO_MIGRATE("hasHdfsDataToMigrate"),
    HAS_HIVE_DATA_TO_MIGRATE("hasHiveDataToMigrate"),
    IS_SOURCE_AND_TARGET_SAME_CLUSTER("isSourceAndTargetSameCluster"),
    HAS_HBASE_DATA_TO_MIGRATE("hasHBaseDataToMigrate"),
    HAS_HIVE_WORKLOAD_TO_MIGRATE("hasHiveWorkloadToMigrate"),
    HAS_SPARK_WORKLOAD_TO_MIGRATE("hasSparkWorkloadToMigrate"),
    HAS_REPLICATION_SNAPSHOT_USAGE("hasReplicationSnapshotUsage"),
    HAS_PENDING_STORAGE_TEMPLATE_ON_SOURCE("hasPendingStorageTemplateOnSource"),
    HAS_PENDING_STORAGE_TEMPLATE_ON_TARGET("hasPendingStorageTemplateOnTarget"),
    SPARK_APP_PATHS_ON_NODE("sparkDependentPathsOnNode"),
    SPARK_APP_SCRIPTS_PATH("sparkScriptExportPath"),
    OZONE_SYSTEM_USER("ozoneSystemUser"),
    HDFS_SYSTEM_USER("hdfsSystemUser"),
    HDFS_FS_PATH_PREFIX("hdfsFsPathPrefix"),
    OZONE_FS_PATH_PREFIX("ozoneFsPathPrefix"),
    HAS_CDE_DATA_TO_MIGRATE("hasCdeDataToMigrate");

    BuiltInVars(String varName) {
        this.varName = varName;
    }

    /**
     * Public and final, so callers read the variable name from this field. Calling name() would
     * give the Java constant name instead.
     */
    public final String varName;
}
