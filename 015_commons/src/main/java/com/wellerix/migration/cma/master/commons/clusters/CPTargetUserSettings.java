/*
 * Holds the string keys for looking up target-side user settings, such as the cloud storage base
 * paths, tokens and workload credentials.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.settings.UserSettingKey;

public interface CPTargetUserSettings {

  public static final String CLASSIC_CLUSTER_DATACENTER = "classic.cluster.datacenter";
  /**
   * This key comes from the UserSettingKey enum rather than a literal, so it changes whenever that
   * enum's value changes.
   */
  public static final String HDFS_TARGET_CLOUD_STORAGE_BASE_PATH = UserSettingKey.HDFS_TARGET_CLOUD_STORAGE_BASE_PATH.getValue();
  public static final String HIVE_TARGET_CLOUD_STORAGE_BASE_PATH = "hive_target_cloud_storage_base_path";
  public static final String KNOX_TOKEN = "knox_token";
  /**
   * YARN uses its own token key, separate from the general one.
   */
  public static final String YARN_KNOX_TOKEN = "yarn.knox_token";
  public static final String LOCAL_HIVE_SCRIPTS_CLOUD_STORAGE_BASE_PATH = "local_hive_scripts_cloud_storage_base_path";
  public static final String REMOTE_HIVE_SCRIPTS_CLOUD_STORAGE_BASE_PATH = "remote_hive_scripts_cloud_storage_base_path";
  public static final String WORKLOAD_USER= "workload_user";
  public static final String WORKLOAD_PASSWORD= "workload_password";

}
