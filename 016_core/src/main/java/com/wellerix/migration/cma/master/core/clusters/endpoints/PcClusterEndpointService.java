/*
 * Resolves the CM API address of a PC cluster through the CP endpoint listing and returns a
 * RestServer for it. getCmApiRestServer calls getCmApiUrl, which uses basic auth to ask the
 * cluster's server for its DATAHUB endpoints, reads the CM-API entry and drops a trailing slash.
 * The resulting URL is handed to PCClientAuthService, which supplies the RestServer. Spring
 * creates this bean only when the cma.instance.type property is not agent.
 */
package com.wellerix.migration.cma.master.core.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.PCCmClient;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.master.commons.clusters.clients.PCTargetClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointRepository;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.PcBaseClusterEndpointService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.auth.PCClientAuthService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@PcPluginService
@Service
public class PcClusterEndpointService extends PcBaseClusterEndpointService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PcClusterEndpointService.class);

  /**
   * Built in the constructor rather than injected, so each instance owns its own CpClient, which
   * uses the injected ObjectMapper.
   */
  private final CpClient cpClient;

  private final PCClientAuthService pcClientAuthService;

  public PcClusterEndpointService(
          PluginDetailsProvider pluginDetailsProvider,
          PCCmClient pcCmClient,
          ObjectMapper objectMapper,
          // lazy: the auth service reads the cluster settings, whose services need this one
          @Lazy PCClientAuthService pcClientAuthService,
          ClusterEndpointRepository clusterEndpointRepository,
          PCTargetClientService pcTargetClientService) {
    super(pluginDetailsProvider, pcCmClient, clusterEndpointRepository, pcTargetClientService);
    cpClient = new DefaultCpClient(objectMapper);
    this.pcClientAuthService = pcClientAuthService;
  }

  /**
   * PcClusterServiceConfigService uses this to reach CM for a PC cluster. It throws ApiException
   * instead of returning null when no usable CM-API endpoint is found.
   */
  public RestServer getCmApiRestServer(Cluster cluster) {
    String cmApiUrl = getCmApiUrl(cluster);

    if (StringUtils.isBlank(cmApiUrl)) {
      throw new ApiException("Not able to retrieve CM API endpoint");
    }

    return pcClientAuthService.getRestServer(cmApiUrl);
  }

  private String getCmApiUrl(Cluster cluster) {
    // The listing is fetched with the cluster's own server credentials over basic auth, always as
    // a DATAHUB cluster type, and keyed by the cluster id.
    Map<String, String> endpoints = cpClient.getEndpoints(BasicAuthRestServerFactory.create(cluster.getServer()), CpClient.ClusterType.DATAHUB, cluster.getClusterId());
    String cmApiUrl = endpoints.get("CM-API");

    if (StringUtils.isBlank(cmApiUrl)) {
      throw new ApiException("Not able to retrieve CM API endpoint");
    }

    // Only one trailing slash is removed, so a value ending in two slashes keeps one of them.
    if (cmApiUrl.endsWith("/")) {
      cmApiUrl = cmApiUrl.substring(0, cmApiUrl.length() - 1);
    }

    LOGGER.debug("CM API URL: {}", cmApiUrl);

    return cmApiUrl;
  }
}
