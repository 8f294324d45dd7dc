package com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties;

/**
 * Properties from job.properties file for oozie jobs.
 */
public enum JobDefinitionPropertyType {
  /**
   * These constants serve as map keys for target job property values, so renaming one changes
   * those keys.
   */
  NAMENODE,
  RESOURCEMANAGER,
  HIVE2_JDBC,
  HIVE2_PRINCIPAL,
  TARGET_CLOUD_STORAGE_BASE_PATH,
  OOZIE_USER,
  HADOOP_CREDENTIAL_STORAGE
}
