package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for the migration agent: one "host:port" per agent role (gRPC port from grpc_port, default 8091).
 */
public class CmaAgentClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public CmaAgentClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient, CmClient.CMA_AGENT_SERVICE_TYPE, CmClient.CMA_AGENT_ROLE_TYPE, ClusterEndpointType.CMA_AGENT, "grpc_port", "8091", null);
  }
}
