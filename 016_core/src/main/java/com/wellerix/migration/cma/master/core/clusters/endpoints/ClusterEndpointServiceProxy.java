/*
 * Routes cluster endpoint lookups to the endpoint service of the current plugin, and falls back to
 * a built-in base service when no plugin service can be found. Each public method passes its
 * arguments unchanged to getClusterEndpointService. That method asks the PluginServiceProxy
 * superclass for the plugin implementation. If either plugin lookup exception is thrown, it picks
 * the PC or PVC base service from the cluster type of the shared Context's source context. Being
 * @Primary, this bean is the one injected wherever a ClusterEndpointService is requested without a
 * qualifier.
 */
package com.wellerix.migration.cma.master.core.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.PcBaseClusterEndpointService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.PvcBaseClusterEndpointService;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class ClusterEndpointServiceProxy extends PluginServiceProxy<ClusterEndpointService> implements ClusterEndpointService {

  private final PcBaseClusterEndpointService pcBaseClusterEndpointService;

  private final PvcBaseClusterEndpointService pvcBaseClusterEndpointService;

  public ClusterEndpointServiceProxy(
          Context context,
          PluginServiceSelector pluginServiceSelector,
          InstanceServiceSelector instanceServiceSelector,
          PcBaseClusterEndpointService pcBaseClusterEndpointService,
          PvcBaseClusterEndpointService pvcBaseClusterEndpointService) {
    super(ClusterEndpointService.class, context, pluginServiceSelector, instanceServiceSelector);
    this.pcBaseClusterEndpointService = pcBaseClusterEndpointService;
    this.pvcBaseClusterEndpointService = pvcBaseClusterEndpointService;
  }

  @Override
  public List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId) {
    return getClusterEndpointService().getEndpoints(serverId, clusterId);
  }

  @Override
  public void populateEndpoints(Cluster cluster) {
    getClusterEndpointService().populateEndpoints(cluster);
  }

  @Override
  public List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId, String name) {
    return getClusterEndpointService().getEndpoints(serverId, clusterId, name);
  }

  /**
   * The service is resolved on each call, not once at construction, so both the plugin choice and
   * the fallback follow the Context as it stands at call time.
   */
  private ClusterEndpointService getClusterEndpointService() {
    try {
      return getPluginService();
    } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
      // Only CDP_PC selects the PC base service. Any other type, including a null cluster type id,
      // falls through to the PVC base service.
      if (context.getSourceContext().getClusterTypeId() == ClusterTypeId.CDP_PC) {
        return pcBaseClusterEndpointService;
      } else {
        return pvcBaseClusterEndpointService;
      }
    }
  }
}
