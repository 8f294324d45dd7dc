/*
 * Names kinds of service endpoints: NameNode and ResourceManager, four HiveServer2 connection
 * variants, ZooKeeper, Spark gateways and history, and CMA components.
 */
package com.wellerix.migration.cma.master.commons.clusters;

/**
 * Endpoint types for CM Services endpoints.
 *
 */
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
  SPARK3_GATEWAY,
  CMA_GATEWAY,
  CMA_SERVER,
  CMA_AUTH,
  CMA_AGENT,
  CMA_MASTER,
  REPLICATION_MANAGER,
  SPARK2_HISTORY,
  SPARK3_HISTORY;
}
