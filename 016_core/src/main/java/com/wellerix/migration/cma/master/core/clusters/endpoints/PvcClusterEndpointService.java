/*
 * Provides the PVC implementation of the endpoint plugin service. All constructor arguments go
 * straight to PvcBaseClusterEndpointService. getCmApiRestServer builds the CM RestServer directly
 * from the cluster's own server with basic auth, without the CP endpoint lookup that the PC
 * variant performs.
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
public class PvcClusterEndpointService extends PvcBaseClusterEndpointService {

  public PvcClusterEndpointService(
          PluginDetailsProvider pluginDetailsProvider,
          CmClient pvcCmClient,
          ClusterEndpointRepository clusterEndpointRepository,
          PvcClusterClientService pvcClusterClientService) {
    super(pluginDetailsProvider, pvcCmClient, clusterEndpointRepository, pvcClusterClientService);
  }

  /**
   * No CM-API endpoint lookup happens here; both the address and the credentials come from the
   * cluster's server record.
   */
  public RestServer getCmApiRestServer(Cluster cluster) {
    return BasicAuthRestServerFactory.create(cluster.getServer());
  }
}
