package com.wellerix.migration.cma.master.commons.utils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relates cluster manager service types to the component names under which a cluster reports its
 * component versions.
 */
public final class ClusterServiceUtils {

    /**
     * Service types whose version is reported under other component names, in the order to try.
     * Every other type is looked up by its own name in lower case, e.g. "HBASE" as "hbase".
     */
    private static final Map<String, List<String>> VERSION_NAMES = Map.of(
            "HDFS", List.of("hadoop", "hdfs"),
            "YARN", List.of("hadoop", "yarn"),
            "MAPREDUCE", List.of("hadoop", "mapreduce"),
            "HIVE_ON_TEZ", List.of("hive"),
            "SPARK_ON_YARN", List.of("spark2", "spark"),
            "SPARK3_ON_YARN", List.of("spark3", "spark"),
            "LIVY_FOR_SPARK3", List.of("livy3", "livy"),
            "KS_INDEXER", List.of("hbase-solr"));

    private ClusterServiceUtils() {
    }

    /**
     * The component names to look up for the service type; a null type gives an empty list.
     */
    public static List<String> mapServiceTypeToServiceVersionName(String serviceType) {
        if (serviceType == null) {
            return List.of();
        }
        String upperType = serviceType.toUpperCase(Locale.ROOT);
        return VERSION_NAMES.getOrDefault(upperType, List.of(upperType.toLowerCase(Locale.ROOT)));
    }
}
