/*
 * Lists where a Spark application file can be stored, and picks a default store for a target
 * platform: AWS gives S3, Azure gives Blob, and on-premises gives HDFS.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;

public enum SparkAppLocationType {
    HDFS, AWS_S3, AZURE_BLOB, NODE, OZONE;

    public static SparkAppLocationType getDefaultSparkAppLocationTypeByClusterPlatform(ClusterPlatform targetClusterPlatform) {
        SparkAppLocationType type;
        switch (targetClusterPlatform) {
            case AWS -> type = AWS_S3;
            case AZURE -> type = AZURE_BLOB;
            case ONPREM -> type = HDFS;
            // Any other platform has no default and yields null; a null platform throws at the
            // switch.
            default -> type = null;
        }
        return type;
    }
}
