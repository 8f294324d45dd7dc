/*
 * Supplies the PVC variant of the cluster endpoint service. All lookup and persistence come from
 * the base class; only the CM API client is defined here.
 */
package com.wellerix.migration.cma.master.core.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.clients.PvcClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointRepository;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.PvcBaseClusterEndpointService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;

import org.springframework.stereotype.Service;

@PvcPluginService
@Service

public class PvcClusterEndpointService
    extends PvcBaseClusterEndpointService {

  public PvcClusterEndpointService(
      PluginDetailsProvider pluginDetailsProvider,
      CmClient pvcCmClient,
      ClusterEndpointRepository clusterEndpointRepository,
      PvcClusterClientService pvcClusterClientService) {
    super(pluginDetailsProvider, pvcCmClient, clusterEndpointRepository, pvcClusterClientService);
  }

  /**
   * Unlike the PC variant, no endpoint lookup happens here. The client points straight at the
   * cluster's stored server with basic auth, so a missing CM-API entry cannot make this call fail.
   */
  @Override
  public RestServer getCmApiRestServer(Cluster cluster) {
    return BasicAuthRestServerFactory.create(cluster.getServer());
  }
}
