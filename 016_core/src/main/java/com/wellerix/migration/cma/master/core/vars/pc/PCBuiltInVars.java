/*
 * String constants naming the PC plugin's built-in variables. Three of them,
 * sparkDependentPathsOnNode, sparkScriptExportPath and hasSparkWorkloadToMigrate, equal varName
 * strings in BuiltInVars, so both sets refer to the same variable names there.
 */
package com.wellerix.migration.cma.master.core.vars.pc;

public interface PCBuiltInVars {

    String CLASSIC_CLUSTER_DATACENTER = "classicClusterDatacenter";
    String HDFS_TARGET_BUCKET_BASE_PATH = "hdfsTargetBucketBasePath";
    String HIVE_TARGET_BUCKET_BASE_PATH = "hiveTargetBucketBasePath";
    String COD_CLOUD_STORAGE_LOCATION = "codCloudStorageLocation";
    String HAS_OOZIE_WORKLOAD_TO_MIGRATE = "hasOozieWorkloadToMigrate";
    String HAS_SPARK_NODE_FILE_TO_MIGRATE = "hasSparkNodeFileToMigrate";
    String HAS_SPARK_WORKLOAD_TO_MIGRATE = "hasSparkWorkloadToMigrate";
    String WAIT_FOR_RM_POLICIES = "waitForReplicationPolicies";
    String WAIT_FOR_RM_POLICIES_HIVE_SQL = "waitForReplicationPoliciesHiveSql";
    String WAIT_FOR_RM_POLICIES_OOZIE = "waitForReplicationPoliciesOozie";
    String IS_HADOOP_CREDENTIAL_STORE_REQUIRED = "isHadoopCredentialStoreRequired";
    String PC_CM_HOST = "pcCmHost";
    String HQL_DIR_PATH = "hqlDirPath";
    String OOZIE_DIR_PATH = "oozieDirPath";
    String HAS_HIVE_LOCAL_SCRIPTS_TO_MIGRATE = "hasHiveLocalScriptsToMigrate";
    String HAS_HIVE_REMOTE_SCRIPTS_TO_MIGRATE = "hasHiveRemoteScriptsToMigrate";
    String SPARK_APP_PATHS_ON_NODE = "sparkDependentPathsOnNode";
    String SPARK_SCRIPT_EXPORT_PATH = "sparkScriptExportPath";
    String WORKLOAD_USER = "workloadUser";
    /**
     * Unlike the other values this one is snake_case, so it must be matched exactly as written.
     */
    String SPARK_LIVY_EXECUTIONS = "spark_livy_executions";
    String OOZIE_EMAIL_CONFIGS = "oozieEmailConfigs";
    String HAS_OOZIE_EMAIL_ACTIONS = "hasOozieEmailActions";
}
