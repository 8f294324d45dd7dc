/*
 * Exposes TargetClientService as a Spring bean and forwards every call to an implementation chosen
 * at call time. Each public method first resolves the delegate through getTargetClientService,
 * which asks the inherited getPluginService for the implementation that fits the current context.
 * If no plugin ID or plugin service is found, it falls back to a new
 * DefaultTargetClientServiceProxy built for the context's target type ID. No delegate is stored in
 * this class, so the lookup runs again on every call.
 */
package com.wellerix.migration.cma.core.targets;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.ContextHelper;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.targets.DefaultTargetClientServiceProxy;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TargetClientServiceProxy extends PluginServiceProxy<TargetClientService> implements TargetClientService {

  public TargetClientServiceProxy(Context context, PluginServiceSelector pluginServiceSelector, InstanceServiceSelector instanceServiceSelector) {
    // Passing the interface class tells the base proxy which plugin service type to look up, and
    // the stored context is what the fallback later reads the target type ID from.
    super(TargetClientService.class, context, pluginServiceSelector, instanceServiceSelector);
  }

  @Override
  public String getApiVersion(TargetServer targetServer) {
    // Like each method below, this only delegates: the lookup in getTargetClientService runs
    // first, then the same arguments are passed through and the delegate's result is returned
    // unchanged.
    return getTargetClientService().getApiVersion(targetServer);
  }

  /**
   * Returns the TargetClientService to be use.
   *
   * @return The TargetClientService to be use.
   */
  private TargetClientService getTargetClientService() {
    // Only the two lookup exceptions are caught, so any other failure from getPluginService
    // reaches the caller; on a miss, a fresh default proxy is created for the target type ID in
    // the current context.
    try {
      return getPluginService();
    } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
      // Use the default implementation instead.
      return new DefaultTargetClientServiceProxy(ContextHelper.getTargetTypeId(context));
    }
  }

  @Override
  public Set<ClusterName> getClusterNames(TargetServer targetServer) {
    return getTargetClientService().getClusterNames(targetServer);
  }

  @Override
  public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getHostNames(targetServer, clusterId);
  }

  @Override
  public Set<HostInfo> getHosts(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getHosts(targetServer, clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getClusterServices(targetServer, clusterId);
  }

  @Override
  public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getRuntimeVersion(targetServer, clusterId);
  }

  @Override
  public String getEnvironmentName(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getEnvironmentName(targetServer, clusterId);
  }

  @Override
  public String getClusterPlatform(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getClusterPlatform(targetServer, clusterId);
  }

  @Override
  public String getClusterStatus(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getClusterStatus(targetServer, clusterId);
  }

  @Override
  public Long getClusterCreationDateTime(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getClusterCreationDateTime(targetServer, clusterId);
  }

  @Override
  public String getClusterManagerLink(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getClusterManagerLink(targetServer, clusterId);
  }

  @Override
  public Map<String, String> getEndpoints(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getEndpoints(targetServer, clusterId);
  }

  @Override
  public List<Policy> getPolicies(TargetServer targetServer, String clusterId) {
    return getTargetClientService().getPolicies(targetServer, clusterId);
  }
}
