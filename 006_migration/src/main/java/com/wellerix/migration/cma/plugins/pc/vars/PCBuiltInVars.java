/*
 * Names of the built-in variables that PcVarService fills in. The first two are snake_case and the
 * last three are camelCase.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

public interface PCBuiltInVars {
    String CLUSTER_SCAN_DIR = "cluster_scan_dir";
    String HIVE_METASTORE_URI = "hive_metastore_uri";

    String CLASSIC_CLUSTER_DATACENTER = "classicClusterDatacenter";
    String HDFS_TARGET_BUCKET_BASE_PATH = "hdfsTargetBucketBasePath";
    String HIVE_TARGET_BUCKET_BASE_PATH = "hiveTargetBucketBasePath";
}
