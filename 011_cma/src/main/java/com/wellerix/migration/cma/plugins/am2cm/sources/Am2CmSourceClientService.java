/*
 * Serves source-cluster queries for the am2cm plugin by forwarding each SourceClientService call
 * unchanged to a DefaultHDPSourceClientService. That delegate is built over the injected
 * Am2CmAmbariClient, so its Ambari requests go through whichever implementation Spring supplies,
 * such as the caching Am2CmAmbariClientImpl. No method here adds logic, catching or conversion:
 * arguments, results and exceptions pass straight through.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sources.clients.DefaultHDPSourceClientService;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class Am2CmSourceClientService extends BasePluginService
    implements SourceClientService, PluginService {

  private final Am2CmAmbariClient am2CmAmbariClient;
  /**
   * Every override below calls this delegate; it is built in the constructor rather than injected,
   * so each instance of this service has its own.
   */
  private final DefaultHDPSourceClientService defaultHDPSourceClientService;

  public Am2CmSourceClientService(PluginDetailsProvider pluginDetailsProvider,
                                  Am2CmAmbariClient am2CmAmbariClient) {
    // BasePluginService holds the plugin details, not this class.
    super(pluginDetailsProvider);
    this.am2CmAmbariClient = am2CmAmbariClient;
    // Built with the same client that is stored above, so both fields refer to one Ambari client.
    this.defaultHDPSourceClientService = new DefaultHDPSourceClientService(am2CmAmbariClient);
  }

  @Override
  public Set<String> getSourceClusterNames(SourceServer sourceServer) {
    return defaultHDPSourceClientService.getSourceClusterNames(sourceServer);
  }

  @Override
  public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getSourceClusterHostNames(sourceServer, clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getClusterServices(sourceServer, clusterId);
  }

  @Override
  public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId,
                                               String serviceName, String componentName) {
    // The service and component names are forwarded exactly as given, with no change of case; the
    // delegate decides how they are matched.
    return defaultHDPSourceClientService.getServiceComponentHosts(sourceServer, clusterId,
        serviceName, componentName);
  }

  @Override
  public String getSourceVersion(SourceServer sourceServer, String clusterId) {
    // The source, current and runtime versions are three separate delegate calls; this class
    // neither caches them nor reconciles them.
    return defaultHDPSourceClientService.getSourceVersion(sourceServer, clusterId);
  }

  @Override
  public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getCurrentVersion(sourceServer, clusterId);
  }

  @Override
  public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getRuntimeVersion(sourceServer, clusterId);
  }

  @Override
  public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
    return defaultHDPSourceClientService.getConfigValue(sourceServer, clusterId, configPathKey);
  }

  @Override
  public String getServerRuntimeVersion(SourceServer sourceServer) {
    return defaultHDPSourceClientService.getServerRuntimeVersion(sourceServer);
  }

  @Override
  public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
    // Returned boxed, exactly as the delegate gives it; a null is not turned into false here.
    return defaultHDPSourceClientService.isClusterKerberized(sourceServer, clusterId);
  }

  @Override
  public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getHiveWarehouseDir(sourceServer, clusterId);
  }

  @Override
  public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
    // Passed through as the delegate returns it; this class neither masks nor logs it.
    return defaultHDPSourceClientService.getHiveMetastoreDatabasePassword(sourceServer, clusterId);
  }

  @Override
  public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getHBaseRootDir(sourceServer, clusterId);
  }

  @Override
  public String getClusterStatus(SourceServer sourceServer, String clusterId) {
    return defaultHDPSourceClientService.getClusterStatus(sourceServer, clusterId);
  }

  @Override
  public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
    // The delegate alone decides the source type; this plugin adds no override.
    return defaultHDPSourceClientService.getSourceTypeId(sourceServer, clusterId);
  }

  @Override
  public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
    // Any exception from the delegate reaches the caller unchanged, as in every method of this
    // class.
    return defaultHDPSourceClientService.getClusterManagerLink(sourceServer, clusterId);
  }

}
