package com.wellerix.migration.cma.master.commons.clusters.settings;

import java.util.Set;

/**
 * Methods to manage ManagedCluster's user-defined settings
 *
 */
public interface ManagedClusterUserSettingProvider {

    // cluster settings keys
    String TARGET_AWS_S_3_BUCKET_ACCESS_KEY = "target_aws_s3_bucket_access_key";
    /**
     * The string values are what gets passed as the key to getUserSettingValue, not the constant
     * names. Changing a value means settings saved under the old string are no longer found.
     */
    String TARGET_AWS_S_3_BUCKET_SECRET_KEY = "target_aws_s3_bucket_secret_key";
    String TARGET_AWS_S_3_CREDENTIAL_NAME = "target_aws_s3_credential_name";

    /**
     * ADLS keys follow the same lowercase, underscore-separated form as the S3 keys above.
     * TARGET_ADLS_CREDENTIAL's value ends in "_credential_name" even though the constant name does
     * not.
     */
    String TARGET_ADLS_CLIENT_ID = "target_adls_client_id";
    String TARGET_ADLS_CLIENT_KEY = "target_adls_client_key";
    String TARGET_ADLS_TENANT_ID = "target_adls_tenant_id";
    String TARGET_ADLS_CREDENTIAL = "target_adls_credential_name";

    /**
     * Returns user setting's associated value
     *
     * @param serverId  Server's identifier
     * @param clusterId Cluster's identifier
     * @param key       Setting's key
     * @return Value is found, null otherwise
     */
    Object getUserSettingValue(Long serverId, String clusterId, String key);

    /**
     * Returns user setting's associated value
     *
     * @param serverId     Server's identifier
     * @param clusterId    Cluster's identifier
     * @param key          Setting's key
     * @param defaultValue Setting's default value
     * @return Value is found, {@code defaultValue} otherwise
     */
    Object getUserSettingValue(Long serverId, String clusterId, String key, Object defaultValue);

    /**
     * Returns the keys of the user settings associated to a server and cluster.
     *
     * @param serverId  Server's identifier
     * @param clusterId Cluster's identifier
     * @return Keys of settings
     */
    Set<String> getSettingKeys(Long serverId, String clusterId);
}
