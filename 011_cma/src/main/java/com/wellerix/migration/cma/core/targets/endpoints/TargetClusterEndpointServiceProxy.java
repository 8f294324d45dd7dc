/*
 * Routes target cluster endpoint calls to a plugin-supplied TargetClusterEndpointService when the
 * plugin lookup succeeds, and otherwise to a DefaultTargetClusterEndpointService built on the
 * injected repository. @Primary makes Spring prefer this bean wherever a
 * TargetClusterEndpointService is injected. Both public methods go through
 * getTargetClusterVarService, so the delegate is resolved on every call rather than held in a
 * field of this class.
 */
package com.wellerix.migration.cma.core.targets.endpoints;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.targets.endpoints.DefaultTargetClusterEndpointService;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointRepository;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TargetClusterEndpointServiceProxy
    extends PluginServiceProxy<TargetClusterEndpointService>
    implements TargetClusterEndpointService {

  /**
   * Used only to build the fallback default service.
   */
  private final TargetClusterEndpointRepository targetClusterEndpointRepository;

  public TargetClusterEndpointServiceProxy(Context context,
      PluginServiceSelector pluginServiceSelector,
      TargetClusterEndpointRepository targetClusterEndpointRepository,
      InstanceServiceSelector instanceServiceSelector
  ) {
    super(TargetClusterEndpointService.class, context, pluginServiceSelector,
        instanceServiceSelector);
    this.targetClusterEndpointRepository = targetClusterEndpointRepository;
  }

  @Override
  public List<TargetClusterEndpoint> getEndpointsByTarget(
      Long targetServerId,
      String clusterId) {
    // Returns whatever the resolved delegate returns for the target server and cluster, with no
    // filtering or mapping here.
    return getTargetClusterVarService().getEndpointsByTarget(
        targetServerId,
        clusterId
    );
  }

  @Override
  public void populateAdditionalEndpoints(Transition transition) {
    getTargetClusterVarService().populateAdditionalEndpoints(transition);
  }

  /**
   * Only the two plugin-lookup exceptions trigger the fallback, and any other failure from
   * getPluginService propagates to the caller. Each fallback builds a new default instance that
   * shares the one injected repository.
   */
  private TargetClusterEndpointService getTargetClusterVarService() {
    try {
      return getPluginService();
    } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
      // No plugin provides this service; use the default implementation.
      return new DefaultTargetClusterEndpointService(
          targetClusterEndpointRepository);
    }
  }

}
