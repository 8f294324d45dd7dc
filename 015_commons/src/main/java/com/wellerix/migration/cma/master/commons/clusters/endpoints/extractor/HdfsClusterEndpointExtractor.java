/*
 * Configures the shared role-address extractor for HDFS, so its parent reads each NameNode role's
 * namenode_port setting and falls back to 8020 when the setting is absent.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for HDFS: one "host:port" per NameNode (port from namenode_port, default 8020).
 */
public class HdfsClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public HdfsClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    // The null scheme makes the parent return the addresses without a URL prefix, so a role gives
    // "host:8020" rather than a URL.
    super(restServer, cmClient, CmClient.HDFS_SERVICE_TYPE, CmClient.NAMENODE_ROLE_TYPE, ClusterEndpointType.NAMENODE, "namenode_port", "8020", null);
  }
}
