/*
 * Names the setting keys as constants, each carrying its stored string in value. Cluster-level
 * keys use dotted lowercase names, and most service keys use a SERVICE_ prefix followed by the
 * service name.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

public enum  UserSettingKey {

    CLUSTER_VERSION("cluster.version"),
    CLUSTER_FULL_VERSION("cluster.fullversion"),
    CLUSTER_GPL_VERSION("cluster.gplversion"),

    KERBEROS_ADMIN_USER("kerberos_admin_user"),
    KERBEROS_ADMIN_PASSWORD("kerberos_admin_password"),
    RANGER_DBA_PASSWORD("SERVICE_RANGER_dba_password"),
    RANGER_KMS_DBA_PASSWORD("SERVICE_RANGER_KMS_dba_password"),
    OOZIE_JDBC_URL("SERVICE_OOZIE_oozie_service_JPAService_jdbc_url"),
    OOZIE_DB_PASSWORD("SERVICE_OOZIE_oozie_database_password"),
    HIVE_METASTORE_DB_PASSWORD("SERVICE_HIVE_hive_metastore_database_password"),
    HIVE_JDBC_URL("SERVICE_HIVE_hive_jdbc_url_override"),
    KNOX_GATEWAY_MASTER_PASSWORD("SERVICE_KNOX_gateway_master_secret"),

    CM_CLUSTER_NAME("cluster.name");

    UserSettingKey(String value) {
        this.value = value;
    }

    /**
     * Holds the exact string to use as the setting key; enum names like
     * KNOX_GATEWAY_MASTER_PASSWORD differ from it.
     */
    public final String value;
}
