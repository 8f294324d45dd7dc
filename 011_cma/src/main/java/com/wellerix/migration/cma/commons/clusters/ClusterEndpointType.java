/*
 * Lists the kinds of cluster endpoint; the four Hive2 JDBC constants pair DIRECT or ZK with HTTP
 * or BINARY.
 */
package com.wellerix.migration.cma.commons.clusters;

public enum ClusterEndpointType {
    NAMENODE,
    RESOURCEMANAGER,
    HIVE2_JDBC_DIRECT_HTTP,
    HIVE2_JDBC_ZK_HTTP,
    HIVE2_JDBC_DIRECT_BINARY,
    HIVE2_JDBC_ZK_BINARY,
    ZOOKEEPER_SERVER,
    ZOOKEEPER_QUORUM,
    SPARK2_GATEWAY,
    SPARK3_GATEWAY
}
