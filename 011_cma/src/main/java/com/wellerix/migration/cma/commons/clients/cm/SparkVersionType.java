/*
 * Maps a Spark service type, as the cluster manager names it, or a Spark version label to the
 * command used to submit jobs. Lookups by either key fall back to UNKNOWN, which submits with
 * spark-submit.
 */
package com.wellerix.migration.cma.commons.clients.cm;

import java.util.Arrays;

public enum SparkVersionType {

    SPARK2_ON_YARN("SPARK_ON_YARN", "spark-submit", "Spark2"),
    SPARK3_ON_YARN("SPARK3_ON_YARN", "spark3-submit", "Spark3"),
    UNKNOWN("", "spark-submit", "Spark");

    public final String serviceType;
    public final String sparkExecutor;
    public final String version;

    SparkVersionType(String serviceType, String sparkExecutor, String version) {
        this.serviceType = serviceType;
        this.sparkExecutor = sparkExecutor;
        this.version = version;
    }

    /**
     * A null service type gives false, since equals on a non-null field never matches null.
     */
    public static boolean isSupportedSparkServiceType(String serviceType) {
        return Arrays.stream(SparkVersionType.values())
                .anyMatch(cmSparkVersion -> cmSparkVersion.serviceType.equals(serviceType));
    }

    public static SparkVersionType getBySparkVersion(String sparkVersion) {
        for (SparkVersionType sparkVersionType : values()) {
            if (sparkVersionType.version.equals(sparkVersion)) {
                return sparkVersionType;
            }
        }
        // For example, "Spark4" or null matches no version label and yields UNKNOWN.
        return UNKNOWN;
    }

    public static SparkVersionType getByServiceType(String serviceType) {
        for (SparkVersionType sparkVersionType : values()) {
            if (sparkVersionType.serviceType.equals(serviceType)) {
                return sparkVersionType;
            }
        }
        return UNKNOWN;
    }
}
