/*
 * Defines the string keys of the variables the PC plugin makes available, as constants on an
 * interface so any code can use them without an instance. They fall into groups: target storage
 * locations, flags naming which data and workload kinds need migrating, policy waits, local
 * directories for scripts, and user names. Several keys carry their lookup path in the comment
 * above them.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

public interface PCBuiltInVars {
    String CLASSIC_CLUSTER_DATACENTER = "classicClusterDatacenter";

    String HDFS_TARGET_BUCKET_BASE_PATH = "hdfsTargetBucketBasePath";
    String HIVE_TARGET_BUCKET_BASE_PATH = "hiveTargetBucketBasePath";

    String COD_CLOUD_STORAGE_LOCATION = "codCloudStorageLocation";

    /**
     * Each HAS_ key names a per-kind flag, kept apart from the others so Hive, Oozie, Spark, HBase
     * and HDFS can be switched independently.
     */
    String HAS_HIVE_WORKLOAD_TO_MIGRATE = "hasHiveWorkloadToMigrate";

    String HAS_OOZIE_WORKLOAD_TO_MIGRATE = "hasOozieWorkloadToMigrate";

    String HAS_SPARK_NODE_FILE_TO_MIGRATE = "hasSparkNodeFileToMigrate";
    String HAS_SPARK_WORKLOAD_TO_MIGRATE = "hasSparkWorkloadToMigrate";

    String HAS_HBASE_DATA_TO_MIGRATE = "hasHBaseDataToMigrate";
    String HAS_HDFS_DATA_TO_MIGRATE = "hasHdfsDataToMigrate";
    String HAS_HIVE_DATA_TO_MIGRATE = "hasHiveDataToMigrate";

    /**
     * These constant names are shorter than their values, so code that matches by string must use
     * waitForReplicationPolicies and its two suffixed forms, not the constant names.
     */
    String WAIT_FOR_RM_POLICIES = "waitForReplicationPolicies";
    String WAIT_FOR_RM_POLICIES_HIVE_SQL = "waitForReplicationPoliciesHiveSql";
    String WAIT_FOR_RM_POLICIES_OOZIE = "waitForReplicationPoliciesOozie";

    String IS_HADOOP_CREDENTIAL_STORE_REQUIRED = "isHadoopCredentialStoreRequired";

    // Structure:
    // pcCmHost = varIndex.secrets['pc']['infraSolrConfig']['pcCmHost']
    String PC_CM_HOST = "pcCmHost";

    // Structure:
    // hqlDirPath = varIndex.secrets['hive']['hql']['localDirs'][0]
    String HQL_DIR_PATH = "hqlDirPath";

    String OOZIE_DIR_PATH = "oozieDirPath";

    // Structure:
    // settings['transitionTypes'].hiveWorkloadTransitionSettings.deployHiveScriptsOnNodes
    String HAS_HIVE_LOCAL_SCRIPTS_TO_MIGRATE = "hasHiveLocalScriptsToMigrate";

    // Structure:
    // settings['transitionTypes'].hiveWorkloadTransitionSettings.modifyHiveScriptsReferencingAbsoluteHdfsDirs
    String HAS_HIVE_REMOTE_SCRIPTS_TO_MIGRATE = "hasHiveRemoteScriptsToMigrate";

    // Structure:
    // sparkDependentPathsOnNode = varIndex.secrets['spark']['dependentPathsOnNode']
    String SPARK_APP_PATHS_ON_NODE = "sparkDependentPathsOnNode";

    String SPARK_SCRIPT_EXPORT_PATH = "sparkScriptExportPath";

    /**
     * Workload user and HDFS system user are separate keys, so they can resolve to different
     * accounts.
     */
    String WORKLOAD_USER = "workloadUser";
    String HDFS_SYSTEM_USER = "hdfsSystemUser";

    // Transition variable used to retrieve the spark livy executions
    // Structure:
    // spark_livy_executions = varIndex.secrets['spark']['spark_livy_executions']
    String SPARK_LIVY_EXECUTIONS = "spark_livy_executions";
}
