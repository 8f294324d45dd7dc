/*
 * Builds the REST client for a cluster's CM API. It first asks the cluster's server for its
 * endpoint map, then hands the resulting URL to the injected auth service. getCmApiRestServer is
 * the public entry point and relies on getCmApiUrl for the lookup and URL cleanup. The bean is
 * created only when the cma.instance.type property is not 'agent'.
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
import org.springframework.stereotype.Service;

@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@PcPluginService
@Service
public class PcClusterEndpointService
    extends PcBaseClusterEndpointService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PcClusterEndpointService.class);

  /**
   * Built in the constructor from the injected ObjectMapper rather than injected itself, and
   * shared by every call to getCmApiUrl.
   */
  private final CpClient cpClient;
  private final PCClientAuthService pcClientAuthService;

  public PcClusterEndpointService(
      PluginDetailsProvider pluginDetailsProvider,
      PCCmClient pcCmClient,
      ObjectMapper objectMapper,
      PCClientAuthService pcClientAuthService,
      ClusterEndpointRepository clusterEndpointRepository,
      PCTargetClientService pcTargetClientService) {
    super(pluginDetailsProvider, pcCmClient, clusterEndpointRepository, pcTargetClientService);
    this.cpClient = new DefaultCpClient(objectMapper);
    this.pcClientAuthService = pcClientAuthService;
  }

  @Override
  public RestServer getCmApiRestServer(Cluster cluster) {

    String cmApiUrl = getCmApiUrl(cluster);
    if (StringUtils.isBlank(cmApiUrl)) {
      throw new ApiException("Not able to retrieve CM API endpoint");
    }
    return pcClientAuthService.getRestServer(cmApiUrl);
  }

  private String getCmApiUrl(Cluster cluster) {
    // The lookup always treats the cluster as a DATAHUB cluster and identifies it by its cluster
    // id. The request itself uses basic auth against the cluster's stored server.
    Map<String, String> endpoints = cpClient.getEndpoints(BasicAuthRestServerFactory.create(cluster.getServer()), CpClient.ClusterType.DATAHUB, cluster.getClusterId());

    // Only the entry keyed CM-API is used; a missing or blank entry fails the request with an
    // ApiException.
    String cmApiUrl = endpoints.get("CM-API");
    if (StringUtils.isBlank(cmApiUrl)) {
      throw new ApiException("Not able to retrieve CM API endpoint");
    }
    // Drops a single trailing slash, so host/api/ becomes host/api; a URL ending in two slashes
    // keeps one.
    if (cmApiUrl.endsWith("/")) {
      cmApiUrl =  cmApiUrl.substring(0, cmApiUrl.length() - 1);
    }
    LOGGER.debug("CM API URL: {}", cmApiUrl);

    return cmApiUrl;
  }
}
