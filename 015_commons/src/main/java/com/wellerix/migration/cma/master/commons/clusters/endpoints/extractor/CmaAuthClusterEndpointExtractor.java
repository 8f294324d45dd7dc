package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for the migration authorization server: one https URL per auth role (port from auth_server_port, default 9000).
 */
public class CmaAuthClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public CmaAuthClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient, CmClient.CMA_SERVICE_TYPE, CmClient.CMA_AUTH_SERVER_ROLE_TYPE, ClusterEndpointType.CMA_AUTH, "auth_server_port", "9000", "https");
  }
}
