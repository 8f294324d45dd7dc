/*
 * Lists where a Spark application file can be stored, and maps a target cluster platform to its
 * object store type: AWS to S3, Azure to Blob, and any other platform to null.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.wellerix.migration.cma.commons.domain.ClusterPlatform;

public enum SparkAppLocationType {
    HDFS,
    AWS_S3,
    AZURE_BLOB,
    NODE;

    public static SparkAppLocationType getSparkAppLocationTypeByClusterPlatform(
        ClusterPlatform targetClusterPlatform) {
        return switch (targetClusterPlatform) {
            case AWS -> AWS_S3;
            case AZURE -> AZURE_BLOB;
            default -> null;
        };
    }
}
