/*
 * String keys for target-cluster user settings and storage base paths; as interface fields they
 * are implicitly public static final.
 */
package com.wellerix.migration.cma.master.commons.clusters;

public interface PvcTargetUserSettingKeys {

  /**
   * Target keys carry no target prefix, so TARGET_CLUSTER_NAME is just cluster.name while this one
   * is source.cluster.name.
   */
  String SOURCE_CLUSTER_NAME = "source.cluster.name";
  String TARGET_CLUSTER_NAME = "cluster.name";
  String TARGET_CLUSTER_DISPLAYNAME = "cluster.displayname";
  String TARGET_CLUSTER_VERSION = "cluster.version";
  String TARGET_CLUSTER_FULL_VERSION = "cluster.fullversion";
  String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
  String TARGET_CLUSTER_MANAGER_VERSION = "cluster.manager.version";
  String TARGET_CLUSTER_REPO_URL = "cluster.repo_url";

  /**
   * Path keys use underscore-separated names, unlike the dotted cluster keys above.
   */
  String LOCAL_HIVE_SCRIPTS_STORAGE_BASE_PATH = "local_hive_scripts_storage_base_path";
  String REMOTE_HIVE_SCRIPTS_STORAGE_BASE_PATH = "remote_hive_scripts_storage_base_path";
  String HDFS_TARGET_STORAGE_BASE_PATH = "hdfs_target_storage_base_path";
  String HIVE_TARGET_STORAGE_BASE_PATH = "hive_target_storage_base_path";

}
