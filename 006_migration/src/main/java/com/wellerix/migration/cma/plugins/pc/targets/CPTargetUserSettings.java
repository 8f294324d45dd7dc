/*
 * Holds the string keys under which per-target user settings are stored: a classic cluster
 * datacenter, the HDFS and Hive S3 base paths, and S3 access key, secret key and credential name.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

public interface CPTargetUserSettings {
    String CLASSIC_CLUSTER_DATACENTER = "classic.cluster.datacenter";
    String HDFS_TARGET_AWS_S_3_BUCKET_BASE_PATH = "hdfs_target_aws_s3_bucket_base_path";
    String TARGET_AWS_S_3_BUCKET_ACCESS_KEY = "target_aws_s3_bucket_access_key";
    String TARGET_AWS_S_3_BUCKET_SECRET_KEY = "target_aws_s3_bucket_secret_key";
    String TARGET_AWS_S_3_CREDENTIAL_NAME = "target_aws_s3_credential_name";
    String HIVE_TARGET_AWS_S_3_BUCKET_BASE_PATH = "hive_target_aws_s3_bucket_base_path";
}
