/*
 * String keys for per-transition user settings. KnoxTokenService reads KNOX_TOKEN and then
 * YARN_KNOX_TOKEN, and WorkloadUserService reads WORKLOAD_USER and WORKLOAD_PASSWORD. Lookups pass
 * the key together with the transition id.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

public interface CPTargetUserSettings {

    String CLASSIC_CLUSTER_DATACENTER = "classic.cluster.datacenter";

    String HDFS_TARGET_CLOUD_STORAGE_BASE_PATH = "hdfs_target_cloud_storage_base_path";
    String HIVE_TARGET_CLOUD_STORAGE_BASE_PATH = "hive_target_cloud_storage_base_path";
    String KNOX_TOKEN = "knox_token";
    /**
     * Consulted only when the KNOX_TOKEN setting is null, not when it is blank.
     */
    String YARN_KNOX_TOKEN = "yarn.knox_token";
    String LOCAL_HIVE_SCRIPTS_CLOUD_STORAGE_BASE_PATH = "local_hive_scripts_cloud_storage_base_path";

    String REMOTE_HIVE_SCRIPTS_CLOUD_STORAGE_BASE_PATH = "remote_hive_scripts_cloud_storage_base_path";
    String SPARK_HDFS_TARGET_DIR = "spark.hdfs_target_dir";
    String WORKLOAD_USER = "workload_user";
    String WORKLOAD_PASSWORD = "workload_password";
}
