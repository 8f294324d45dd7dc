package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for the migration gateway: one https URL per gateway role (port from gateway_port, default 8443).
 */
public class CmaGatewayClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public CmaGatewayClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient, CmClient.CMA_MASTER_SERVICE_TYPE, CmClient.CMA_GATEWAY_SERVER_ROLE_TYPE, ClusterEndpointType.CMA_GATEWAY, "gateway_port", "8443", "https");
  }
}
