/*
 * Enumerates the seven kinds of Oozie job property that the transition property updates are keyed
 * by.
 */
package com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties;

public enum JobDefinitionPropertyType {
    NAMENODE,
    RESOURCEMANAGER,
    HIVE2_JDBC,
    HIVE2_PRINCIPAL,
    TARGET_CLOUD_STORAGE_BASE_PATH,
    OOZIE_USER,
    HADOOP_CREDENTIAL_STORAGE,
}
