package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for the migration server: one https URL per server role (port from server_port, default 8090).
 */
public class CmaServerClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public CmaServerClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient, CmClient.CMA_SERVICE_TYPE, CmClient.CMA_SERVER_ROLE_TYPE, ClusterEndpointType.CMA_SERVER, "server_port", "8090", "https");
  }
}
