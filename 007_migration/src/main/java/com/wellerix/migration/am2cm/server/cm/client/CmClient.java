/*
 * Queries a CM server's REST API for its version, cluster names, cluster hosts, service types and
 * runtime parcel version. Each query first resolves the API version through getApiVersion and
 * builds the base URL from API_URL. It then gets a client from RestClient with the body reader for
 * its response type registered, so the JSON body is read into the matching model. A missing or
 * empty response yields an empty result and a warning, while any exception is logged and rethrown
 * as ApiException.
 */
package com.wellerix.migration.am2cm.server.cm.client;

import static java.lang.String.format;

import com.wellerix.migration.am2cm.server.cm.client.model.ClustersResponse;
import com.wellerix.migration.am2cm.server.cm.client.model.HostsResponse;
import com.wellerix.migration.am2cm.server.cm.client.model.ParcelsResponse;
import com.wellerix.migration.am2cm.server.cm.client.model.ServicesResponse;
import com.wellerix.migration.am2cm.server.cm.client.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.cm.client.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.cm.client.providers.ParcelsResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.cm.client.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.core.RestClient;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CmClient {
  private static final Logger LOGGER = LoggerFactory.getLogger(CmClient.class);
  /**
   * Takes the server URL S and yields S/api/version.
   */
  private static final String VERSION_URL = "%s/api/version";
  /**
   * Positional format: server URL S and version V yield S/api/V, to which each query appends its
   * own path segments.
   */
  private static final String API_URL = "%1$s/api/%2$s";
  private static final String CLUSTERS = "clusters";
  public static final String HOSTS = "hosts";
  public static final String PARCELS = "parcels";
  private final RestClient restClient;

  public CmClient(RestClient restClient) {
    this.restClient = restClient;
  }

  /**
   * A non-blank version already stored on the server is returned without any request. Otherwise a
   * GET returns the body as a plain string. That string is not stored back here, so every query
   * against such a server makes this extra call first.
   */
  public String getApiVersion(CmServer cmServer) {
    if (StringUtils.isNotBlank(cmServer.getApiVersion())) {
      return cmServer.getApiVersion();
    }
    try {
      Client client = restClient.getCmRestClient(cmServer);
      return client.target(format(VERSION_URL, cmServer.getServerUrl()))
          .request(MediaType.APPLICATION_JSON)
          .get(String.class);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the cmApi version!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Asks for clusters of any type in the summary view and returns their names as a set. A null
   * response, a null list or an empty list all give an empty set.
   */
  public Set<String> getClusterNames(CmServer cmServer) {
    try {
      Client client = restClient.getCmRestClient(cmServer, ClustersResponseMessageBodyReader.class);
      ClustersResponse clustersResponse = client.target(format(API_URL, cmServer.getServerUrl(), getApiVersion(cmServer)))
          .path(CLUSTERS)
          .queryParam("clusterType", "ANY")
          .queryParam("view", "SUMMARY")
          .request(MediaType.APPLICATION_JSON)
          .get(ClustersResponse.class);
      if (clustersResponse == null || clustersResponse.getClusters() == null || clustersResponse.getClusters().isEmpty()) {
        LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
        return Collections.emptySet();
      }
      return clustersResponse.getClusters().stream()
          .map(ClustersResponse.Cluster::getName)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Reads clusters/{clusterId}/hosts and returns each host's hostname as a set, which is empty
   * when the response or its list is missing or empty.
   */
  public Set<String> getHostNames(CmServer cmServer, String clusterId) {
    try {
      Client client = restClient.getCmRestClient(cmServer, HostsResponseMessageBodyReader.class);
      HostsResponse hostsResponse = client.target(format(API_URL, cmServer.getServerUrl(), getApiVersion(cmServer)))
          .path(CLUSTERS)
          .path(clusterId)
          .path(HOSTS)
          .request(MediaType.APPLICATION_JSON)
          .get(HostsResponse.class);
      if (hostsResponse == null || hostsResponse.getHosts() == null || hostsResponse.getHosts().isEmpty()) {
        LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);
        return Collections.emptySet();
      }
      return hostsResponse.getHosts().stream()
          .map(HostsResponse.Host::getHostname)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Reads clusters/{clusterId}/services and returns service types rather than names, so two
   * services of the same type count once.
   */
  public Set<String> getClusterServices(CmServer cmServer, String clusterId) {
    try {
      Client client = restClient.getCmRestClient(cmServer, ServicesResponseMessageBodyReader.class);
      ServicesResponse servicesResponse = client.target(format(API_URL, cmServer.getServerUrl(), getApiVersion(cmServer)))
          .path(CLUSTERS)
          .path(clusterId)
          .path("services")
          .request(MediaType.APPLICATION_JSON)
          .get(ServicesResponse.class);
      if (servicesResponse == null || servicesResponse.getServices() == null || servicesResponse.getServices().isEmpty()) {
        LOGGER.warn("Invalid CM hosts response!! resp={}", servicesResponse);
        return Collections.emptySet();
      }
      return servicesResponse.getServices().stream()
          .map(ServicesResponse.Service::getType)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Returns the version of the first parcel whose description equals the fixed description,
   * ignoring case. An empty or missing parcel list gives an empty string. A list with no match
   * throws an ApiException, which the catch block below wraps in a further ApiException.
   */
  public String getClouderaRuntimeVersion(CmServer cmServer, String clusterId) {
    String description = "Cloudera Runtime";
    try {
      Client client = restClient.getCmRestClient(cmServer, ParcelsResponseMessageBodyReader.class);
      ParcelsResponse parcelsResponse = client.target(format(API_URL, cmServer.getServerUrl(), getApiVersion(cmServer)))
          .path(CLUSTERS)
          .path(clusterId)
          .path(PARCELS)
          .request(MediaType.APPLICATION_JSON)
          .get(ParcelsResponse.class);
      if (parcelsResponse == null || parcelsResponse.getParcels() == null || parcelsResponse.getParcels().isEmpty()) {
        LOGGER.warn("Invalid CM parcels response!! resp={}", parcelsResponse);
        return StringUtils.EMPTY;
      }
      return parcelsResponse.getParcels().stream()
          .filter(parcel -> StringUtils.equalsIgnoreCase(description, parcel.getDescription()))
          .map(ParcelsResponse.Parcel::getVersion)
          .findFirst().orElseThrow(() -> new ApiException(format(
              "Cloudera Runtime has not been installed on the %s cluster!", clusterId)));
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }
}
