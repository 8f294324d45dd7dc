package com.wellerix.migration.am2cm.server.cm.settings;

import java.util.Objects;

/**
 * Names the setting keys the server refers to directly, each constant carrying its exact key
 * string, and maps a key string back to its constant.
 */
public enum UserSettingKey {

  CLUSTER_VERSION("cluster.version"),
  CLUSTER_FULL_VERSION("cluster.fullversion"),
  CLUSTER_GPL_VERSION("cluster.gplversion"),
  CLUSTER_ACCUMULO_VERSION("cluster.accumulo_version"),
  CLUSTER_ACCUMULO_FULL_VERSION("cluster.accumulo_full_version"),

  ACCUMULO_CSD_PATH("accumulo_csd_path"),
  ACCUMULO_PARCEL_PATH("accumulo_parcel_path"),
  DEPLOY_ACCUMULO("SERVICE_ACCUMULO_ON_CDP_deploy_accumulo"),
  KERBEROS_ADMIN_USER("kerberos_admin_user"),
  KERBEROS_ADMIN_PASSWORD("kerberos_admin_password"),

  RANGER_DBA_PASSWORD("SERVICE_RANGER_dba_password"),
  RANGER_KMS_DBA_PASSWORD("SERVICE_RANGER_KMS_dba_password"),
  OOZIE_JDBC_URL("SERVICE_OOZIE_oozie_service_JPAService_jdbc_url"),
  OOZIE_DB_PASSWORD("SERVICE_OOZIE_oozie_database_password"),
  HIVE_METASTORE_DB_PASSWORD("SERVICE_HIVE_hive_metastore_database_password"),
  HIVE_JDBC_URL("SERVICE_HIVE_hive_jdbc_url_override"),
  KNOX_GATEWAY_MASTER_PASSWORD("SERVICE_KNOX_gateway_master_secret"),

  CM_CLUSTER_NAME("cluster.name"),
  CM_CLUSTER_DISPLAYNAME("cluster.displayname"),
  PAYWALL_USER("paywall_user"),
  PAYWALL_PASSWORD("paywall_password");

  public final String value;

  UserSettingKey(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Linear scan over every constant comparing the exact, case-sensitive string; for example
   * "cluster.name" gives CM_CLUSTER_NAME. An unknown key and a null key both return null, since no
   * constant holds a null value, so callers must check the result.
   */
  public static UserSettingKey getUserSettingKey(String settingKey) {

    for (UserSettingKey userSettingKey : UserSettingKey.values()) {
      if (Objects.equals(userSettingKey.value, settingKey)) {
        return userSettingKey;
      }
    }
    return null;
  }
}
