/*
 * Answers target-side questions about a cluster manager server. Each method converts the
 * TargetServer into a REST server description with RestServerHelper and delegates to CmClient.
 * Most results pass straight through. The API version can instead come from the stored server
 * record, and cluster services are reduced to their type names.
 */
package com.wellerix.migration.cma.plugins.am2cm.targets;

import com.wellerix.migration.cma.commons.clients.RestServerHelper;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Implementation for cm-api client service.
 *
 */
@Service
public class Am2CmTargetClientService extends BasePluginService
    implements TargetClientService, PluginService {
  /**
   * Makes the remote calls for every method here.
   */
  private final CmClient cmClient;

  public Am2CmTargetClientService(
      final PluginDetailsProvider pluginDetailsProvider,
      final CmClient cmClient) {
    super(pluginDetailsProvider);
    this.cmClient = cmClient;
  }

  @Override
  public String getApiVersion(final TargetServer targetServer) {
    // A non-blank API version already stored on the target server wins, and no remote call is
    // made. Null, empty or whitespace-only values fall back to asking the server.
    if (StringUtils.isNotBlank(targetServer.getApiVersion())) {
      return targetServer.getApiVersion();
    }
    return cmClient.getApiVersion(RestServerHelper.toRestServer(targetServer));
  }

  @Override
  public Set<String> getClusterNames(final TargetServer targetServer) {
    return cmClient.getClusterNames(RestServerHelper.toRestServer(targetServer));
  }

  @Override
  public Set<String> getHostNames(final TargetServer targetServer,
                                  final String clusterId) {
    return cmClient.getHostNames(RestServerHelper.toRestServer(targetServer), clusterId);
  }

  @Override
  public Set<String> getClusterServices(final TargetServer targetServer,
                                        final String clusterId) {
    // Each returned service is reduced to its type. Because the result is a set, two services of
    // the same type give a single entry.
    return cmClient
        .getClusterServices(RestServerHelper.toRestServer(targetServer), clusterId)
        .stream()
        .map(ServicesResponse.Service::getType)
        .collect(Collectors.toSet());
  }

  @Override
  public String getRuntimeVersion(final TargetServer targetServer,
                                  final String clusterId) {
    return cmClient.getClouderaRuntimeVersion(RestServerHelper.toRestServer(targetServer), clusterId);
  }
}
