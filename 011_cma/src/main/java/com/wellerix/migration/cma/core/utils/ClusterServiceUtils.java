package com.wellerix.migration.cma.core.utils;

import java.util.Locale;
import java.util.Map;

/**
 * Maps cluster service types to the component names the version-collecting commands report.
 */
public final class ClusterServiceUtils {

    /**
     * Service types whose version is reported under another component name. Every other type is
     * looked up by its own name in lower case, e.g. "HBASE" as "hbase".
     */
    private static final Map<String, String> VERSION_NAMES = Map.of(
            "HDFS", "hadoop",
            "YARN", "hadoop",
            "MAPREDUCE", "hadoop",
            "HIVE_ON_TEZ", "hive",
            "SPARK_ON_YARN", "spark",
            "SPARK3_ON_YARN", "spark3",
            "LIVY_FOR_SPARK3", "livy3",
            "KS_INDEXER", "hbase-solr");

    private ClusterServiceUtils() {
    }

    /**
     * The component name to look up for the service type; a null type gives "".
     */
    public static String mapServiceTypeToServiceVersionName(String serviceType) {
        if (serviceType == null) {
            return "";
        }
        String upperType = serviceType.toUpperCase(Locale.ROOT);
        return VERSION_NAMES.getOrDefault(upperType, upperType.toLowerCase(Locale.ROOT));
    }
}
