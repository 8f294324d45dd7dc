/*
 * Reads cluster facts from an Ambari server's REST API under /api/v1: cluster and host names,
 * stack and repository versions, installed services, configuration values, the hosts of service
 * components and the active NameNode. Each method that talks to the server builds a fresh
 * basic-auth JAX-RS client from the SourceServer, registered with the response readers below, and
 * closes it with try-with-resources when the call ends. Host, service, configuration and component
 * lookups first ask the optional AmbariClientCache, keyed by the server host plus the REST path
 * segments; on a miss they fetch from the server and store the result. The configuration getters
 * all end in getConfigValues, and the component-host getters all end in getServiceComponentInfo.
 * Empty or invalid responses are logged and turned into empty results, while request and parsing
 * failures are wrapped in ApiException.
 */
package com.wellerix.migration.cma.commons.clients.ambari;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.RestClientFactory;
import com.wellerix.migration.cma.commons.clients.ambari.model.clusters.Cluster;
import com.wellerix.migration.cma.commons.clients.ambari.model.clusters.ClusterResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.clusters.ClustersResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.HostComponentInfoResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.HostRole;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.NameNodeInfoResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentInfoResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.configs.ConfigsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.hosts.Host;
import com.wellerix.migration.cma.commons.clients.ambari.model.hosts.HostResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.hosts.HostsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.services.Service;
import com.wellerix.migration.cma.commons.clients.ambari.model.services.ServiceResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.services.ServicesResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersion;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersionResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersionsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.RepositoryVersionsResponse;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ClusterStackVersionsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ConfigsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.NameNodeInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.RepositoryVersionsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ServiceComponentInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ServiceComponentsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.ambari.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.common.utils.UrlUtils;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * The only instance state is the optional response cache; every REST client is created inside the
 * method that uses it and closed before that method returns.
 */
public class DefaultAmbariClient implements AmbariClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAmbariClient.class);

  /**
   * Filled by getApiUrl with the server URL after it has passed through
   * UrlUtils.getServerUrlWithoutEndSlash, so every request path below is appended to this base.
   */
  private static final String API_URL = "%s/api/v1";

  /**
   * Optional and set through the Lombok-generated setter; while it is null, getResponseFromCache
   * returns null and addResponseToCache does nothing, so every lookup goes to the server.
   */
  @Setter
  private AmbariClientCache ambariClientCache;

  /**
   * Caller-supplied providers come before the built-in readers in the list. A new client is built
   * on every call and is not reused; the caller closes it.
   */
  @Override
  public Client getAmbariRestClient(BasicAuthRestServer restServer, Class<?>... providerClasses)
      throws KeyManagementException, NoSuchAlgorithmException {
    // Caller-given providers are placed first, then the nine built-in readers that let the client
    // turn Ambari bodies, requested as text/plain, into the typed response classes used throughout
    // this class.
    List<Class<?>> providers = Stream.concat(
            Stream.of(providerClasses),
            Stream.of(
                ClustersResponseMessageBodyReader.class,
                HostsResponseMessageBodyReader.class,
                ClusterStackVersionsResponseMessageBodyReader.class,
                RepositoryVersionsResponseMessageBodyReader.class,
                ServicesResponseMessageBodyReader.class,
                ConfigsResponseMessageBodyReader.class,
                ServiceComponentInfoResponseMessageBodyReader.class,
                ServiceComponentsResponseMessageBodyReader.class,
                NameNodeInfoResponseMessageBodyReader.class
            ))
        .collect(Collectors.toList());
    // The basic-auth server built from the SourceServer supplies the credentials; the returned
    // client is owned by the caller, which every method here closes through try-with-resources.
    return RestClientFactory.create().getClient(restServer, providers);
  }

  @Override
  public Set<String> getSourceClusterNames(SourceServer sourceServer) {
    // This lookup never uses the cache, so every call sends one GET to the clusters resource.
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      // Load the clusters resource and collect the cluster names from the ClusterResponse items
      ClustersResponse clustersResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
          .path("clusters")
          .request(MediaType.TEXT_PLAIN)
          .get(ClustersResponse.class);
      // A null body, null items or an empty item list counts as no clusters, and this return
      // happens inside the try, so it is not turned into an ApiException.
      if (clustersResponse == null || clustersResponse.getItems() == null || clustersResponse.getItems().isEmpty()) {
        LOGGER.warn("Invalid clusters response!! resp={}", clustersResponse);
        return Collections.emptySet();
      }

      // Names go into a Set, so duplicates collapse and the order of the response is not kept.
      return clustersResponse.getItems().stream()
          .map(ClusterResponse::getCluster)
          .map(Cluster::getClusterName)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      // Any failure, including the checked exceptions from client setup and errors from reading
      // the body, is logged and rethrown as an unchecked ApiException.
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  @Override
  public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      // The cache key mirrors the REST path and is prefixed with the server host; the same key
      // must be used for both the read and the write below.
      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "hosts"};
      HostsResponse hostsResponse = getResponseFromCache(HostsResponse.class, sourceServer, requestPath);
      if (hostsResponse == null) {
        hostsResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("hosts")
            .request(MediaType.TEXT_PLAIN)
            .get(HostsResponse.class);
        // The fetched response is stored before the validity check below, so a response with no
        // items goes into the cache as well.
        addResponseToCache(hostsResponse, sourceServer, requestPath);
      }
      if (hostsResponse == null || hostsResponse.getItems() == null || hostsResponse.getItems().isEmpty()) {
        LOGGER.warn("Invalid hosts response!! resp={}", hostsResponse);
        return Collections.emptySet();
      }

      return hostsResponse.getItems().stream()
          .map(HostResponse::getHost)
          .map(Host::getHostName)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting hosts from the {} server!", sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  /**
   * Returns null both when no cache is set and when the cache holds nothing for this key; callers
   * treat either case as a miss and fetch from the server.
   */
  protected <T> T getResponseFromCache(Class<T> responseType, SourceServer sourceServer, String[] requestPath) {
    if (ambariClientCache == null) {
      return null;
    }
    return ambariClientCache.readResponse(responseType, sourceServer, requestPath);
  }

  /**
   * Does nothing when no cache is set, so callers can always call it after a fetch without
   * checking.
   */
  protected void addResponseToCache(Object response, SourceServer sourceServer, String[] requestPath) {
    if (ambariClientCache == null) {
      return;
    }
    ambariClientCache.saveResponse(response, sourceServer, requestPath);
  }

  /**
   * Unlike the host and service lookups, stack versions are never cached, so each call makes a
   * fresh request.
   */
  @Override
  public Set<ClusterStackVersion> getClusterStackVersions(SourceServer sourceServer, String clusterId) {
    try {
      ClusterStackVersionsResponse clusterStackVersionsResponse = getClusterStackVersionsResponse(sourceServer, clusterId);
      if (clusterStackVersionsResponse == null
          || clusterStackVersionsResponse.getItems() == null
          || clusterStackVersionsResponse.getItems().isEmpty()
      ) {
        // An empty set returned here leads getRepositoryVersion to throw, because it finds no
        // CURRENT entry.
        LOGGER.warn("Invalid ClusterStackVersions response!! resp={}", clusterStackVersionsResponse);
        return Collections.emptySet();
      }
      return clusterStackVersionsResponse.getItems().stream()
          .map(ClusterStackVersionResponse::getClusterStackVersion)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster stack versions from the {} server!", sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  /**
   * Exceptions from client setup or from the request are not caught here; they reach
   * getClusterStackVersions, which wraps them in ApiException.
   */
  private ClusterStackVersionsResponse getClusterStackVersionsResponse(SourceServer sourceServer, String clusterId)
      throws KeyManagementException, NoSuchAlgorithmException {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {
      // The fields query parameter asks for the ClusterStackVersions/state field, which
      // getRepositoryVersion filters on.
      return client.target(getApiUrl(sourceServer.getServerUrl()))
          .path("clusters")
          .path(clusterId)
          .path("stack_versions")
          .queryParam("fields", "ClusterStackVersions/state")
          .request(MediaType.TEXT_PLAIN)
          .get(ClusterStackVersionsResponse.class);
    }
  }

  @Override
  public String getRepositoryVersion(SourceServer sourceServer, String clusterId) {
    // The state must equal "CURRENT" exactly, with the same case; Objects.equals means a null
    // state never matches. The source is an unordered set, so if more than one entry is CURRENT,
    // which one is taken is not fixed.
    ClusterStackVersion current = getClusterStackVersions(sourceServer, clusterId).stream()
        .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "CURRENT"))
        .findFirst()
        .orElseThrow(() -> new ApiException(String.format("Missing current ambari stack!! sourceServerId: %d, clusterId: %s", sourceServer.getId(), clusterId)));

    // The stack version's own id and its repository version id form the last two path segments of
    // the follow-up request.
    RepositoryVersionsResponse.RepositoryVersion repositoryVersion = getRepositoryVersion(sourceServer, clusterId, current.getId(), current.getRepositoryVersion());
    return repositoryVersion.getRepositoryVersion();
  }

  @Override
  public RepositoryVersionsResponse.RepositoryVersion getRepositoryVersion(SourceServer sourceServer, String clusterId, String stackId, String repositoryVersionId) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {
      // Not cached, so every call sends one GET for the single repository version under the given
      // stack version.
      RepositoryVersionsResponse repositoryVersionsResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
          .path("clusters")
          .path(clusterId)
          .path("stack_versions")
          .path(stackId)
          .path("repository_versions")
          .path(repositoryVersionId)
          .request(MediaType.TEXT_PLAIN)
          .get(RepositoryVersionsResponse.class);
      // Only the nested RepositoryVersion is returned; any exception from reading the body is
      // caught below and becomes an ApiException.
      return repositoryVersionsResponse.getRepositoryVersion();
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting repository version from the {} server!", sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  @Override
  public Set<String> getClusterServices(SourceServer sourceServer, String clusterId) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      // The key ends in "services", matching the REST path, so all callers share one cached
      // service list per cluster and host.
      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "services"};
      ServicesResponse servicesResponse = getResponseFromCache(ServicesResponse.class, sourceServer, requestPath);
      if (servicesResponse == null) {
        servicesResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("services")
            .request(MediaType.TEXT_PLAIN)
            .get(ServicesResponse.class);
        addResponseToCache(servicesResponse, sourceServer, requestPath);
      }
      if (servicesResponse == null || servicesResponse.getItems() == null || servicesResponse.getItems().isEmpty()) {
        LOGGER.warn("Invalid services response!! resp={}", servicesResponse);
        return Collections.emptySet();
      }

      // Names are upper-cased, so callers compare against upper-case service names whatever case
      // the server used; null names stay null.
      return servicesResponse.getItems().stream()
          .map(ServiceResponse::getService)
          .map(Service::getServiceName)
          .map(StringUtils::upperCase)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the installed services from the {} server!", sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  @Override
  public String getConfigValue(SourceServer sourceServer, String clusterId, String serviceName, String configType, String configKey) {
    // The empty-string default means a missing key yields "" rather than null, which the
    // single-key getters below rely on.
    return getConfigValue(sourceServer, clusterId, serviceName, configType, configKey, "");
  }

  @Override
  public String getConfigValue(SourceServer sourceServer, String clusterId, String serviceName, String configType, String configKey, Object defaultValue) {
    // The key is wrapped in a one-entry map with its default. getOrDefault also covers the empty
    // map returned for an invalid response; in that case a default of 0 comes back as "0", and a
    // null default as null.
    return getConfigValues(sourceServer, clusterId, serviceName, configType, Collections.singletonMap(configKey, defaultValue))
        .getOrDefault(configKey, defaultValue == null ? null : defaultValue.toString());
  }

  @Override
  public Map<String, String> getConfigValues(SourceServer sourceServer, String clusterId, String serviceName, String configType, Map<String, Object> configKeys) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      // The key ends in the service name, not the config type, because one response holds every
      // config type of the service; for example, hive-site and any other Hive type are served from
      // one cached entry.
      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "configurations", serviceName};
      ConfigsResponse configsResponse = getResponseFromCache(ConfigsResponse.class, sourceServer, requestPath);
      if (configsResponse == null) {
        // Only the current service config versions of the given service are requested; the type
        // filter is applied on the client side below.
        configsResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("configurations")
            .path("service_config_versions")
            .queryParam("is_current", true)
            .queryParam("service_name", serviceName)
            .request(MediaType.TEXT_PLAIN)
            .get(ConfigsResponse.class);
        addResponseToCache(configsResponse, sourceServer, requestPath);
      }
      if (configsResponse == null || configsResponse.getItems() == null || configsResponse.getItems().isEmpty()) {
        LOGGER.warn("Invalid configs response!! resp={}, configType={}, configKeys={}", configsResponse, configType, configKeys);
        return Collections.emptyMap();
      }

      // Configurations from all items are flattened, and the properties of the first one whose
      // type equals configType are used. If no type matches, an empty map is used, so every
      // requested key falls back to its default.
      Map<String, String> configMap = configsResponse.getItems().stream()
          .map(ConfigsResponse.ConfigResponse::getConfigurations)
          .flatMap(Collection::stream)
          .filter(ambariConfiguration -> Objects.equals(ambariConfiguration.getType(), configType))
          .map(ConfigsResponse.AmbariConfiguration::getProperties)
          .findFirst()
          .orElse(Collections.emptyMap());
      // Each key is resolved in this order: an exact property key, then the first property key
      // that starts with it (so a request for kdc_host would take kdc_hosts if no exact key
      // existed), then the default's toString, or null if the default is null.
      return configKeys.entrySet().stream()
          .map(configKeyEntry -> {
            String configValue =
                configMap.entrySet().stream()
                    // First priority is to find the configValue based on the same key as the config key.
                    .filter(entry -> Objects.equals(entry.getKey(), configKeyEntry.getKey()))
                    .findFirst()
                    .map(Map.Entry::getValue)
                    // Second -- and less prioritised -- way is to try to find the configValue
                    // whose key starts with the given key.
                    .orElseGet(() -> configMap.entrySet().stream()
                        .filter(entry -> entry.getKey().startsWith(configKeyEntry.getKey()))
                        .findFirst()
                        .map(Map.Entry::getValue)
                        .orElse(configKeyEntry.getValue() == null ? null : configKeyEntry.getValue().toString()));
            return Pair.of(configKeyEntry.getKey(), configValue);
          })
          .collect(HashMap::new, (m, v) -> m.put(v.getKey(), v.getValue()), HashMap::putAll);
    } catch (Exception e) {
      // Shares the catch-and-wrap pattern of the other lookups, so a failed configuration fetch
      // surfaces as ApiException.
      LOGGER.error("An error occurred while getting the installed services from the {} server!", sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  @Override
  public String getHiveJdbcUrl(SourceServer sourceServer, String clusterId) {
    // Goes through the single-key overload, so a missing property returns "" and not null.
    return getConfigValue(sourceServer, clusterId, HIVE_SERVICE, "hive-site", "javax.jdo.option.ConnectionURL");
  }

  @Override
  public String getOozieJdbcUrl(SourceServer sourceServer, String clusterId) {
    return getConfigValue(sourceServer, clusterId, OOZIE_SERVICE, "oozie-site", "oozie.service.JPAService.jdbc.url");
  }

  @Override
  public Set<String> getKDCHosts(SourceServer sourceServer, String clusterId) {
    // Both keys are fetched in one getConfigValues call, so kerberos-env is requested or read from
    // the cache only once.
    Map<String, Object> configKeysWithDefaults = new HashMap<>();
    configKeysWithDefaults.put("master_kdc", "");
    configKeysWithDefaults.put("kdc_hosts", "");
    Map<String, String> kdcConfigs = getConfigValues(sourceServer, clusterId, KERBEROS_SERVICE, "kerberos-env", configKeysWithDefaults);
    // master_kdc comes first, then each comma-separated kdc_hosts entry; blank and null values are
    // dropped, and the LinkedHashSet keeps the first-seen order while removing duplicates. For
    // example, master_kdc "a" and kdc_hosts "a,b," give [a, b]. Entries are not trimmed.
    return Stream.concat(Stream.of(kdcConfigs.get("master_kdc")), Arrays.stream(kdcConfigs.getOrDefault("kdc_hosts", "").split(",")))
        .filter(StringUtils::isNotBlank)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public String getRangerSolrCollectionName(SourceServer sourceServer, String clusterId) {
    // Like the other single-key getters, returns "" when the key or the service config is missing.
    return getConfigValue(sourceServer, clusterId, RANGER_SERVICE, "ranger-env", "ranger_solr_collection_name");
  }

  @Override
  public String getRangerDbHost(SourceServer sourceServer, String clusterId) {
    return getConfigValue(sourceServer, clusterId, RANGER_SERVICE, "admin-properties", "db_host");
  }

  @Override
  public String getRangerKmsDbHost(SourceServer sourceServer, String clusterId) {
    return getConfigValue(sourceServer, clusterId, RANGER_KMS_SERVICE, "kms-properties", "db_host");
  }

  @Override
  public List<String> getRangerAdminHosts(SourceServer sourceServer, String clusterId) {
    // RANGER_ADMIN hosts are listed in the order the component response gives them; an empty list
    // means the component was not found.
    return getServiceComponentHosts(sourceServer, clusterId, RANGER_SERVICE, "RANGER_ADMIN");
  }

  @Override
  public String getOozieDbHost(SourceServer sourceServer, String clusterId) {
    String jdbcUrl = getOozieJdbcUrl(sourceServer, clusterId);
    // find searches anywhere in the URL, and group 1 of the pattern is taken as the host.
    Matcher match = HOST_FROM_JDBC_URL_PATTERN.matcher(jdbcUrl);
    if (match.find()) {
      return match.group(1);
    } else {
      // No match raises an ApiException, so callers never get an empty host from this method.
      throw new ApiException("Unable to extract OOZIE DB hostname from it's JDBC url.");
    }
  }

  @Override
  public String getActiveNameNodeHost(SourceServer sourceServer, String clusterId){
    // Three outcomes are possible: "" when no NAMENODE host component is listed, the first host
    // whose reported HA state is active, or otherwise the first NAMENODE host.
    String serviceName = HDFS_SERVICE;
    String componentName = "NAMENODE";
    ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(sourceServer, clusterId, serviceName, componentName);
    if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
      LOGGER.warn("Service {} component {} does not exist on any host!", serviceName, componentName);
      // Returns "" here rather than throwing, unlike the fallback at the end, which throws when it
      // finds no host.
      return "";
    }
    // The stream is lazy, so per-host requests stop at the first active host; for hosts nn1
    // (standby) and nn2 (active), two host requests are made and nn2 is returned.
    return serviceComponentInfoResp.getHostComponents()
        .stream()
        .filter(hostComponent -> {
          String hostName = hostComponent.getHostRole().getHostName();
          // Each host's NameNode info is cached under its own key; a failure here throws
          // ApiException out of the filter and ends the whole method instead of skipping the host.
          NameNodeInfoResponse nameNodeInfoResponse = getHostComponentInfo(NameNodeInfoResponse.class, sourceServer, clusterId, componentName, hostName);
          if (nameNodeInfoResponse == null || nameNodeInfoResponse.getMetrics() == null
              || nameNodeInfoResponse.getMetrics().getDfs() == null || nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem() == null) {
            LOGGER.warn("Invalid namenode response received from host {} !!! resp={}", hostName, nameNodeInfoResponse);
            return false;
          }

          // The HA state is compared without regard to case, so "ACTIVE" and "active" both match;
          // a null state does not match.
          return StringUtils.equalsIgnoreCase(nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem().getHaState(), "active");
        })
        .map(ServiceComponentInfoResponse.HostComponent::getHostRole)
        .map(HostRole::getHostName)
        .findFirst()
        .orElseGet(() -> getNameNodeHosts(sourceServer, clusterId).stream().findFirst().orElseThrow(NameNodeNotFoundException::new));
  }

  /**
   * A component that is not found yields an empty response instead of an error, so callers see
   * null host components and treat the component as absent.
   */
  @Override
  public ServiceComponentInfoResponse getServiceComponentInfo(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
    "Getting <i>%s (%s)</i> info from Ambari".formatted(
        CaseUtils.toCamelCase(componentName, true, '_'),
        CaseUtils.toCamelCase(serviceName, true, '_'));

    // The not-found case is caught before the general Exception handler; its empty response is
    // returned without being stored in the cache.
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "services", serviceName, "components", componentName};
      ServiceComponentInfoResponse serviceComponentInfoResponse = getResponseFromCache(ServiceComponentInfoResponse.class, sourceServer, requestPath);
      if (serviceComponentInfoResponse == null) {
        serviceComponentInfoResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("services")
            .path(serviceName)
            .path("components")
            .path(componentName)
            .request(MediaType.TEXT_PLAIN)
            .get(ServiceComponentInfoResponse.class);
        addResponseToCache(serviceComponentInfoResponse, sourceServer, requestPath);
      }

      return serviceComponentInfoResponse;
    } catch (NotFoundException e) {
      // a missing service or component yields an empty response
      return new ServiceComponentInfoResponse();
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the service {} component {} details from the {} server!",
          serviceName, componentName, sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  /**
   * The response class both picks the body reader the client uses and types the cached value; the
   * key includes the host name, so each host's component info is cached on its own.
   */
  private <T extends HostComponentInfoResponse> T getHostComponentInfo(Class<T> hostComponentInfoResponseClazz,
      SourceServer sourceServer, String clusterId, String componentName, String hostname) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {

      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "hosts", hostname,
          "host_components", componentName};
      HostComponentInfoResponse hostComponentInfo = getResponseFromCache(hostComponentInfoResponseClazz, sourceServer, requestPath);
      if (hostComponentInfo == null) {
        // The same class object is used for the cache read and the GET, so a cached entry and a
        // fetched one have the same type.
        hostComponentInfo = client.target(getApiUrl(sourceServer.getServerUrl()))
            .path("clusters")
            .path(clusterId)
            .path("hosts")
            .path(hostname)
            .path("host_components")
            .path(componentName)
            .request(MediaType.TEXT_PLAIN)
            .get(hostComponentInfoResponseClazz);
        addResponseToCache(hostComponentInfo, sourceServer, requestPath);
      }

      return (T) hostComponentInfo;
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the component {} details on host {} from the {} server!",
          componentName, hostname, sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  @Override
  public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
    // Returns an empty list, not an error, when the component is missing, because
    // getServiceComponentInfo turns a not-found response into an empty response.
    ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(sourceServer, clusterId, serviceName, componentName);
    if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
      LOGGER.warn("Service {} component {} does not exist on any host!", serviceName, componentName);
      return Collections.emptyList();
    }

    // Host names keep the response order and are collected into a List, so the duplicates the
    // server sends are not removed here.
    return serviceComponentInfoResp.getHostComponents()
        .stream()
        .map(ServiceComponentInfoResponse.HostComponent::getHostRole)
        .map(HostRole::getHostName)
        .collect(Collectors.toList());
  }

  @Override
  public String getIoCompressionCodecs(SourceServer sourceServer, String clusterId) {
    return getConfigValue(sourceServer, clusterId, HDFS_SERVICE, "core-site", "io.compression.codecs");
  }

  /**
   * Protected so subclasses can change how the base URL is built; every request path in this class
   * starts from its result.
   */
  protected String getApiUrl(String serverUrl) {
    return API_URL.formatted(UrlUtils.getServerUrlWithoutEndSlash(serverUrl));
  }

  @Override
  public List<String> getZookeeperServerHosts(SourceServer sourceServer, String clusterId) {
    String componentName = "ZOOKEEPER_SERVER";
    // ZOOKEEPER_SERVER hosts in the order the component response gives them.
    return getServiceComponentHosts(sourceServer, clusterId, ZOOKEEPER_SERVICE, componentName);
  }

  @Override
  public String getZookeeperClientPort(SourceServer sourceServer, String clusterId) {
    // Read from the zoo.cfg config type; returns "" if the key is missing.
    return getConfigValue(sourceServer, clusterId, ZOOKEEPER_SERVICE, "zoo.cfg", "clientPort");
  }

  @Override
  public List<String> getOozieServerHosts(SourceServer sourceServer, String clusterId) {
    // OOZIE_SERVER hosts, by the same component-host path as the other host getters.
    return getServiceComponentHosts(sourceServer, clusterId, OOZIE_SERVICE, "OOZIE_SERVER");
  }

  @Override
  public String getAmbariInfraSolrZNode(SourceServer sourceServer, String clusterId) {
    // Reads infra_solr_znode from infra-solr-env of the service in AMBARI_INFRA_SOLR_SERVICE.
    return getConfigValue(sourceServer, clusterId, AMBARI_INFRA_SOLR_SERVICE, "infra-solr-env", "infra_solr_znode");
  }

  @Override
  public String getAmbariInfraZNode(SourceServer sourceServer, String clusterId) {
    // Same config type and key as getAmbariInfraSolrZNode, but read from the current config
    // versions of the service in AMBARI_INFRA_SERVICE.
    return getConfigValue(sourceServer, clusterId, AMBARI_INFRA_SERVICE, "infra-solr-env", "infra_solr_znode");
  }

  @Override
  public Collection<String> getAllHdfsHosts(SourceServer sourceServer, String clusterId) {
    String serviceName = HDFS_SERVICE;
    // Unlike getServiceComponentInfo, a not-found error from this listing is not caught there and
    // reaches the caller as ApiException.
    ServiceComponentsResponse serviceComponents = getServiceComponents(sourceServer, clusterId,serviceName);
    if (serviceComponents == null || CollectionUtils.isEmpty(serviceComponents.getServiceComponents())) {
      LOGGER.warn("Service {} does not exist on any host!", serviceName);
      return Collections.emptyList();
    }
    
    // Each HDFS component name leads to its own host lookup, which is one request unless cached,
    // and the Set union lists a host running several components, such as NAMENODE and DATANODE,
    // only once.
    return serviceComponents.getServiceComponents()
        .stream()
        .map(ServiceComponentsResponse.ServiceComponent::getServiceComponentInfo)
        .map(ServiceComponentsResponse.ServiceComponentInfo::getComponentName)
        .map(componentName -> getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName))
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());
  }

  @Override
  public ServiceComponentsResponse getServiceComponents(SourceServer sourceServer, String clusterId, String serviceName) {
    try (Client client = getAmbariRestClient(BasicAuthRestServerFactory.create(sourceServer))) {
  
      // The key ends in "components" with no component name, so it stays apart from the
      // per-component keys used by getServiceComponentInfo.
      String[] requestPath = new String[]{sourceServer.getHost(), "clusters", clusterId, "services", serviceName, "components"};
      ServiceComponentsResponse serviceComponentsResponse = getResponseFromCache(ServiceComponentsResponse.class, sourceServer, requestPath);
      if (serviceComponentsResponse == null) {
        serviceComponentsResponse = client.target(getApiUrl(sourceServer.getServerUrl()))
        .path("clusters")
        .path(clusterId)
        .path("services")
        .path(serviceName)
        .path("components")
        .request(MediaType.TEXT_PLAIN)
            .get(ServiceComponentsResponse.class);
        addResponseToCache(serviceComponentsResponse, sourceServer, requestPath);
      }

      return serviceComponentsResponse;
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the service {} components from the {} server!", serviceName, sourceServer.getServerUrl(), e);
      throw new ApiException(e);
    }
  }

  @Override
  public List<String> getNameNodeHosts(SourceServer sourceServer, String clusterId) {
    // Also used as the fallback in getActiveNameNodeHost when no host reports an active HA state.
    return getServiceComponentHosts(sourceServer, clusterId, HDFS_SERVICE, "NAMENODE");
  }
  @Override
  public boolean isHdfsHA(SourceServer sourceServer, String clusterId) {
    // Each comma-separated nameservice id is checked through its own dfs.ha.namenodes key;
    // "ns1,ns2" checks dfs.ha.namenodes.ns1 and then dfs.ha.namenodes.ns2. anyMatch stops at the
    // first non-blank value, and all lookups share one cached hdfs-site response when a cache is
    // set.
    return Arrays.stream(getHdfsNameserviceId(sourceServer, clusterId).split(","))
        .map(nameserviceId ->  getConfigValue(sourceServer, clusterId, HDFS_SERVICE, "hdfs-site", "dfs.ha.namenodes.%s".formatted(nameserviceId)))
        .anyMatch(StringUtils::isNotBlank);
  }

  @Override
  public String getHdfsNameserviceId(SourceServer sourceServer, String clusterId) {
    // Returns the raw dfs.nameservices value, which may list several comma-separated ids, or "" if
    // it is missing.
    return getConfigValue(sourceServer, clusterId, HDFS_SERVICE, "hdfs-site", "dfs.nameservices");
  }

  @Override
  public String getServerRuntimeVersion(SourceServer sourceServer) {
    // Makes no request; always returns null, so callers must handle a null version.
    LOGGER.warn("Getting the Ambari server's version is unsupported, return with null");
    return null;
  }

  @Override
  public String getClusterStatus(SourceServer sourceServer, String clusterId) {
    // Makes no request; always returns null, so callers must handle a null status.
    LOGGER.warn("Getting the Ambari cluster status is unsupported, return with null");
    return null;
  }

  @Override
  public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
    // The link is the configured server URL itself, with no cluster-specific path added.
    return sourceServer.getServerUrl();
  }

}
