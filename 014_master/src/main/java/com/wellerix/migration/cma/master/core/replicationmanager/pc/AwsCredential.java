/*
 * Supplies S3 keys to replication commands in two forms: Hadoop -D options for the s3a filesystem,
 * and shell export lines. Lombok adds accessors, a builder chained to the parent's, and equality
 * that includes the parent's fields.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc;

import com.wellerix.migration.cma.master.commons.replicationmanager.CloudCredential;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Holds the s3 bucket access key and secret key and renders them as Hadoop options and shell exports
 */
@Data
@SuperBuilder
@EqualsAndHashCode(callSuper=true)
@ToString
public class AwsCredential extends CloudCredential {

  private static final String HDFS_ACCESS_STRING = "-Dfs.s3a.access.key=%s -Dfs.s3a.secret.key=%s";

  private String s3BucketAccessKey;
  private String s3BucketSecretKey;

  @Override
  public String generateHdfsAccessString() {
    return HDFS_ACCESS_STRING.formatted(s3BucketAccessKey, s3BucketSecretKey);
  }
  @Override
  public List<String> generateAccessExports() {
    // The access key is exported first as AWS_ACCESS_KEY_ID, then the secret key as
    // AWS_SECRET_KEY, each value wrapped in double quotes.
    return List.of("export %s=\"%s\"".formatted("AWS_ACCESS_KEY_ID", s3BucketAccessKey),
        "export %s=\"%s\"".formatted("AWS_SECRET_KEY", s3BucketSecretKey));
  }
}
