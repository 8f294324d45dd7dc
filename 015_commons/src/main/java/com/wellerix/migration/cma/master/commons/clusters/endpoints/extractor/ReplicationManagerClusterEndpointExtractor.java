package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for the on-premises Replication Manager: one "https://host:port" per application role (port from dmx_app_port, default 8443), the form its client splits on ":".
 */
public class ReplicationManagerClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public ReplicationManagerClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    super(restServer, cmClient, CmClient.REPLICATION_MANAGER_SERVICE_TYPE, CmClient.REPLICATION_DMX_APP_ROLE_TYPE, ClusterEndpointType.REPLICATION_MANAGER, "dmx_app_port", "8443", "https");
  }
}
