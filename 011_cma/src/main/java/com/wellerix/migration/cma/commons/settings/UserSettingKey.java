/*
 * Maps each user-setting constant to its storage key string and looks constants up by that string.
 * Keys come in two shapes: dotted names such as "cluster.version", and underscore names such as
 * "SERVICE_HIVE_hive_jdbc_url_override".
 */
package com.wellerix.migration.cma.commons.settings;

import java.util.Objects;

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
    PAYWALL_PASSWORD("paywall_password"),
    KNOX_TOKEN("knox_token"),
    ANSIBLE_FORK_NUM("ansible.fork_num");

    /**
     * The lookup key. All values are distinct, so each string matches at most one constant.
     */
    public final String value;

    UserSettingKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Matches on the value string, not the constant name. For example, "cluster.name" gives
     * CM_CLUSTER_NAME, while "CM_CLUSTER_NAME" gives null. Objects.equals makes a null argument
     * safe, and it returns null because no value is null.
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
