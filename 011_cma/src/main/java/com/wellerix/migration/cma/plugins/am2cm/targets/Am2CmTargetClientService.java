/*
 * Answers target-cluster queries for the am2cm plugin by delegating to a
 * DefaultCmTargetClientService built over the injected CmClient. Only getApiVersion has logic of
 * its own: it prefers an API version already set on the TargetServer and asks the delegate only
 * when none is set. Every other method forwards its arguments and returns the delegate's result
 * unchanged.
 */
package com.wellerix.migration.cma.plugins.am2cm.targets;

import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.clients.DefaultCmTargetClientService;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class Am2CmTargetClientService extends BasePluginService implements TargetClientService, PluginService {

  private final DefaultCmTargetClientService defaultCmTargetClientService;

  public Am2CmTargetClientService(PluginDetailsProvider pluginDetailsProvider, CmClient cmClient) {
    super(pluginDetailsProvider);
    // Built here from the injected client, so each instance of this service owns its own delegate.
    this.defaultCmTargetClientService = new DefaultCmTargetClientService(cmClient);
  }

  /**
   * For example, a target with apiVersion "v41" returns "v41" without contacting the server, while
   * null, "" or "   " all fall back to the delegate.
   */
  @Override
  public String getApiVersion(TargetServer targetServer) {
    if (StringUtils.isNotBlank(targetServer.getApiVersion())) {
      return targetServer.getApiVersion();
    }
    return defaultCmTargetClientService.getApiVersion(targetServer);
  }

  @Override
  public Set<ClusterName> getClusterNames(TargetServer targetServer) {
    // Cluster names come back from the delegate as ClusterName objects, not as the plain strings
    // that getHostNames returns.
    return defaultCmTargetClientService.getClusterNames(targetServer);
  }

  @Override
  public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
    return defaultCmTargetClientService.getHostNames(targetServer, clusterId);
  }

  @Override
  public Set<HostInfo> getHosts(TargetServer targetServer, String clusterId) {
    // getHosts returns HostInfo details, while getHostNames returns only names; each is its own
    // delegate call.
    return defaultCmTargetClientService.getHosts(targetServer, clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(TargetServer targetServer, String clusterId) {
    return defaultCmTargetClientService.getClusterServices(targetServer, clusterId);
  }

  @Override
  public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
    return defaultCmTargetClientService.getRuntimeVersion(targetServer, clusterId);
  }

  @Override
  public String getClusterStatus(TargetServer targetServer, String clusterId) {
    return defaultCmTargetClientService.getClusterStatus(targetServer, clusterId);
  }

  @Override
  public Long getClusterCreationDateTime(TargetServer targetServer, String clusterId) {
    // The creation time is returned as a Long, exactly as the delegate reports it, so the delegate
    // sets its unit.
    return defaultCmTargetClientService.getClusterCreationDateTime(targetServer, clusterId);
  }

  @Override
  public String getClusterManagerLink(TargetServer targetServer, String clusterId) {
    return defaultCmTargetClientService.getClusterManagerLink(targetServer, clusterId);
  }

  @Override
  public Map<String, String> getEndpoints(TargetServer targetServer, String clusterId) {
    // The endpoint map is returned as the delegate gives it; this class neither copies nor filters
    // it.
    return defaultCmTargetClientService.getEndpoints(targetServer, clusterId);
  }

}
