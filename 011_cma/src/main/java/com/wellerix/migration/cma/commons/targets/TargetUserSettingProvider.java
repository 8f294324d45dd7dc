/*
 * Keys and lookups for target user settings scoped by target command execution id and group; the
 * constants name S3 and ADLS credential settings.
 */
package com.wellerix.migration.cma.commons.targets;

import java.util.Set;

public interface TargetUserSettingProvider {

    String TARGET_AWS_S_3_BUCKET_ACCESS_KEY = "target_aws_s3_bucket_access_key";
    String TARGET_AWS_S_3_BUCKET_SECRET_KEY = "target_aws_s3_bucket_secret_key";
    String TARGET_AWS_S_3_CREDENTIAL_NAME = "target_aws_s3_credential_name";
    String TARGET_ADLS_CLIENT_ID = "target_adls_client_id";
    String TARGET_ADLS_CLIENT_KEY = "target_adls_client_key";
    String TARGET_ADLS_TENANT_ID = "target_adls_tenant_id";
    String TARGET_ADLS_CREDENTIAL = "target_adls_credential_name";

    Object getTargetUserSettingValue(Long targetCommandExecutionId, String key, String group);

    Object getTargetUserSettingValue(Long targetCommandExecutionId, String key, String group, Object defaultValue);

    /**
     * Lists the setting keys present for one execution and group.
     */
    Set<String> getSettingKeys(Long targetCommandExecutionId, String group);
}
