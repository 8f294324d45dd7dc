/*
 * Configures the shared role-address extractor to list the hosts of the Spark 2 service's gateway
 * roles, with no port lookup and no URL scheme.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;

/**
 * Cluster endpoints extractor for Spark 2: the hosts of its gateway roles.
 */
public class Spark2GatewayClusterEndpointExtractor extends RoleAddressClusterEndpointExtractor {

  public Spark2GatewayClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
    // A null port setting name makes the parent return getRoleHosts, so the null default port and
    // scheme are never read.
    super(restServer, cmClient, CmClient.SPARK2_SERVICE_TYPE, CmClient.GATEWAY_ROLE_TYPE, ClusterEndpointType.SPARK2_GATEWAY, null, null, null);
  }
}
