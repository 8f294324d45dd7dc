/*
 * Holds an S3 access key and secret key as a CloudCredential and renders them in two forms: as
 * Hadoop s3a -D options, and as shell export lines for AWS_ACCESS_KEY_ID and AWS_SECRET_KEY.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.plugins.pc.rm.CloudCredential;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public class AwsCredential extends CloudCredential {
    private static final String HDFS_ACCESS_STRING = "-Dfs.s3a.access.key=%s -Dfs.s3a.secret.key=%s";
    private String s3BucketAccessKey;
    private String s3BucketSecretKey;

    public String generateHdfsAccessString() {
        return HDFS_ACCESS_STRING.formatted(s3BucketAccessKey, s3BucketSecretKey);
    }

    public List<String> generateAccessExports() {
        return List.of(
                "export %s=%s".formatted("AWS_ACCESS_KEY_ID", shellQuote(s3BucketAccessKey)),
                "export %s=%s".formatted("AWS_SECRET_KEY", shellQuote(s3BucketSecretKey))
        );
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally; for example it's becomes 'it'\''s', and a null key becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
