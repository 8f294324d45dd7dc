package com.wellerix.utils.hms.util;

/**
 * Locations are a namespace (scheme and authority, e.g. hdfs://nn1:8020 or s3a://bucket) followed by a
 * path.
 */
public final class NamespaceUtils {

    private NamespaceUtils() {
    }

    /**
     * The namespace of a location, e.g. hdfs://nn1:8020 for hdfs://nn1:8020/warehouse/t; null for a bare
     * path.
     */
    public static String getNamespace(String location) {
        int scheme = location.indexOf("://");
        if (scheme < 0) {
            return null;
        }
        int path = location.indexOf('/', scheme + 3);
        return path < 0 ? location : location.substring(0, path);
    }

    /**
     * Keeps the path of a location and puts it on another namespace: hdfs://nn1:8020/warehouse/t on
     * s3a://bucket/ gives s3a://bucket/warehouse/t. A bare path is placed on the namespace.
     */
    public static String replaceNamespace(String location, String namespace) {
        String current = getNamespace(location);
        String path = current == null ? location : location.substring(current.length());
        String target = namespace.endsWith("/") ? namespace.substring(0, namespace.length() - 1) : namespace;
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        return target + path;
    }
}
