/*
 * Reads cluster metadata from a CM REST API: cluster names and status, hosts, services, roles,
 * parcels, Kerberos info, and configuration values at service, role and manager level. From these
 * it builds a Hive metastore JDBC URL, an Oozie URL and a Spark History server URL. Most public
 * methods open a JAX-RS Client for the given RestServer in try-with-resources and turn any failure
 * into an ApiException. They then delegate to a protected or private overload that takes the base
 * API URL and the already-open client. Each request first fetches the API version string and
 * inserts it after the base URL, so every lookup costs at least two HTTP calls. Higher-level
 * methods such as getOozieURL chain several public lookups, and each of those opens its own
 * client.
 */
package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.OAuthRestServer;
import com.wellerix.migration.cma.commons.clients.RestClient;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ClustersResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ConfigResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.HostsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.KerberosInfoResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ParcelsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.VersionResponse;
import com.wellerix.migration.cma.commons.clients.cm.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.ConfigResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.KerberosInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.ParcelsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.RolesResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.VersionResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.RuntimeNotFoundException;
import com.wellerix.migration.cma.commons.targets.HostInfo;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCmClient implements CmClient {
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCmClient.class);
  /**
   * Appended to the base API URL to get the plain-text endpoint whose body becomes the version
   * path segment.
   */
  protected static final String VERSION_URL = "%s/version";
  protected static final String BASE_API_URL = "%s/api";
  /**
   * Positional pattern joining the base API URL and the version string with a slash, e.g. base/api
   * plus V gives base/api/V, the root that every resource path is appended to.
   */
  protected static final String BASE_API_WITH_VERSION_URL = "%1$s/%2$s";
  /**
   * Same pattern as BASE_API_WITH_VERSION_URL; only getClouderaRuntimeVersion uses it.
   */
  protected static final String API_WITH_VERSION_URL = "%1$s/%2$s";
  protected static final String CLUSTERS = "clusters";
  public static final String HOSTS = "hosts";
  protected static final String SERVICES = "services";
  public static final String PARCELS = "parcels";
  /**
   * Passed to path() as one string; JAX-RS keeps the slash, so this adds two segments to the
   * versioned root.
   */
  public static final String CM_VERSION = "cm/version";
  public static final String KERBEROS_INFO = "kerberosInfo";
  public static final String CONFIG = "config";
  public static final String ROLE_CONFIG_GROUPS = "roleConfigGroups";
  public static final String ROLES = "roles";
  protected static final String CM_CONFIG = "cm/config";
  /**
   * When this service config holds a value, getHiveMetastoreUri returns it as-is and skips
   * building a URL from the four keys below.
   */
  public static final String JDBC_URL_OVERRIDE = "jdbc_url_override";
  public static final String HIVE_METASTORE_DATABASE_TYPE = "hive_metastore_database_type";
  public static final String HIVE_METASTORE_DATABASE_HOST = "hive_metastore_database_host";
  public static final String HIVE_METASTORE_DATABASE_PORT = "hive_metastore_database_port";
  public static final String HIVE_METASTORE_DATABASE_NAME = "hive_metastore_database_name";
  /**
   * Oozie keys: the SSL flag and load balancer values are read from service config; the per-server
   * ports are read from role config.
   */
  private static final String OOZIE_HTTP_PORT = "oozie_http_port";
  private static final String OOZIE_HTTPS_PORT = "oozie_https_port";
  private static final String OOZIE_HTTPS_ENABLED = "oozie_use_ssl";
  private static final String OOZIE_LOAD_BALANCER_HOST = "oozie_load_balancer";
  private static final String OOZIE_LOAD_BALANCER_HTTP_PORT = "oozie_load_balancer_http_port";
  private static final String OOZIE_LOAD_BALANCER_HTTPS_PORT = "oozie_load_balancer_https_port";
  /**
   * Fallback ports used only when exactly one Oozie server role exists and its role config does
   * not resolve the port key.
   */
  private static final String DEFAULT_OOZIE_HTTP_PORT = "11000";
  private static final String DEFAULT_OOZIE_HTTPS_PORT = "11443";
  /**
   * Spark History keys: the SSL flag is read from service config; ports, cleaner and SPNEGO
   * settings are read from the first or each matching role's config.
   */
  private static final String SPARK_HISTORY_HTTP_PORT = "history_server_web_port";
  private static final String SPARK_HISTORY_HTTPS_PORT = "ssl_server_port";
  private static final String SPARK_HISTORY_HTTPS_ENABLED = "spark_use_ssl";
  private static final String SPARK_HISTORY_MAX_AGE = "event_log_cleaner_max_age";
  private static final String SPARK_HISTORY_CLEANER_ENABLED = "event_log_cleaner_enabled";
  private static final String SPARK_HISTORY_SPNEGO_ENABLED = "history_server_spnego_enabled";
  private static final String DEFAULT_SPARK_HISTORY_HTTP_PORT = "18088";
  private static final String DEFAULT_SPARK_HISTORY_HTTPS_PORT = "18488";
  private static final String URL_TEMPLATE = "%s://%s:%s";

  /**
   * Services whose type equals one of these entries exactly (case-sensitive) are dropped from
   * getClusterServices results.
   */
  private static final List<String> servicesToExclude = List.of("CORE_SETTINGS", "HIVE_ON_TEZ");

  /**
   * A basic-auth server URL gets /api appended; any other RestServer's URL is returned unchanged
   * and used as the base API URL.
   */
  @Override
  public String getCmApiUrl(RestServer restServer) {
    if (restServer instanceof BasicAuthRestServer) {
      return BASE_API_URL.formatted(restServer.getServerUrl());
    }

    return restServer.getServerUrl();
  }

  /**
   * Picks the RestClient overload by the runtime type of restServer and registers the given
   * provider classes; for any other RestServer type it returns null.
   */
  @Override
  public Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
      throws NoSuchAlgorithmException, KeyManagementException {
    if (restServer instanceof BasicAuthRestServer basicAuthRestServer) {
      RestClient client = new RestClient();
      return client.getClient(basicAuthRestServer, providerClasses);
    }

    if (restServer instanceof OAuthRestServer oAuthRestServer) {
      RestClient client = new RestClient();
      return client.getClient(oAuthRestServer, providerClasses);
    }

    return null;
  }

  /**
   * Opens its own client just for the version call; methods that call this overload open a second
   * client alongside their main one.
   */
  @Override
  public String getApiVersion(RestServer restServer) {
    try (Client client = getCmRestClient(restServer)) {
      return getApiVersion(getCmApiUrl(restServer), client);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the cmApi version!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Sends GET to base/version with Accept text/plain and returns the raw body, which callers then
   * use directly as a path segment.
   */
  protected String getApiVersion(String baseApiUrl, Client client) {
    return client
        .target(VERSION_URL.formatted(baseApiUrl))
        .request(MediaType.TEXT_PLAIN)
        .get(String.class);
  }

  /**
   * Lists all clusters with clusterType=ANY and view=SUMMARY and maps each to a ClusterName
   * holding name and display name; a null or empty response gives an empty set rather than an
   * error.
   */
  @Override
  public Set<ClusterName> getClusterNames(BasicAuthRestServer restServer) {
    try (Client client = getCmRestClient(restServer)) {

      ClustersResponse clustersResponse =
          client
              .target(BASE_API_WITH_VERSION_URL.formatted(getCmApiUrl(restServer), getApiVersion(restServer)))
              .register(ClustersResponseMessageBodyReader.class)
              .path(CLUSTERS)
              .queryParam("clusterType", "ANY")
              .queryParam("view", "SUMMARY")
              .request(MediaType.APPLICATION_JSON)
              .get(ClustersResponse.class);

      if (clustersResponse == null
          || clustersResponse.getClusters() == null
          || clustersResponse.getClusters().isEmpty()) {
        LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);

        return Collections.emptySet();
      }

      return clustersResponse.getClusters().stream()
          .map(
              cluster ->
                  ClusterName.builder()
                      .name(cluster.getName())
                      .displayName(cluster.getDisplayName())
                      .build())
          .collect(Collectors.toSet());

    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Reduces getHosts to hostnames; collecting into a set merges duplicate hostnames.
   */
  @Override
  public Set<String> getHostNames(RestServer restServer, String clusterId) {
    try {
      return getHosts(restServer, clusterId).stream()
              .map(HostInfo::getHostname).collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting hostnames!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Opens the client and passes the derived base API URL to the protected overload, which does the
   * request and mapping.
   */
  @Override
  public Set<HostInfo> getHosts(RestServer restServer, String clusterId) {
    try (Client client = getCmRestClient(restServer)) {

      return  getHosts(
              getCmApiUrl(restServer), client, clusterId
      );
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting hostnames!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Reads clusters/{clusterId}/hosts and keeps only hostname and IP address per host; a null or
   * empty host list gives an empty set.
   */
  protected Set<HostInfo> getHosts(
          String baseApiUrl, Client client, String clusterId) {
    try {
      HostsResponse hostsResponse =
              client.target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, this.getApiVersion(baseApiUrl, client)))
                      .register(HostsResponseMessageBodyReader.class)
                      .path(CLUSTERS)
                      .path(clusterId)
                      .path(HOSTS)
                      .request(MediaType.APPLICATION_JSON)
                      .get(HostsResponse.class);

      if (hostsResponse == null
              || hostsResponse.getHosts() == null
              || hostsResponse.getHosts().isEmpty()) {
        LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);

        return Collections.emptySet();
      }

      return hostsResponse.getHosts().stream()
              .map(
                      host ->
                              HostInfo.builder()
                                      .hostname(host.getHostname())
                                      .ip(host.getIpAddress())
                                      .build())
              .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting hostnames!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Wraps the protected overload with client handling; any failure, including a bad clusterId,
   * becomes an ApiException.
   */
  @Override
  public List<ServicesResponse.Service> getClusterServices(RestServer restServer, String clusterId) {
    try (Client client = getCmRestClient(restServer)) {

      return getClusterServices(getCmApiUrl(restServer), clusterId, client);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Fetches clusters/{clusterId}/services and removes the excluded service types; unlike the
   * public overload it does not catch exceptions, so callers that pass their own client handle
   * failures themselves.
   */
  protected List<ServicesResponse.Service> getClusterServices(
      String baseApiUrl, String clusterId, Client client) {
    ServicesResponse servicesResponse =
        client
            .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
            .register(ServicesResponseMessageBodyReader.class)
            .path(CLUSTERS)
            .path(clusterId)
            .path(SERVICES)
            .request(MediaType.APPLICATION_JSON)
            .get(ServicesResponse.class);

    // A missing or empty service list is logged and returned as an empty list, so callers cannot
    // tell it apart from a cluster with no services.
    if (servicesResponse == null
        || servicesResponse.getServices() == null
        || servicesResponse.getServices().isEmpty()) {
      LOGGER.warn("Invalid CM hosts response!! resp={}", servicesResponse);
      return Collections.emptyList();
    }

    return servicesResponse.getServices().stream()
        .filter(
            service ->
                !servicesToExclude.contains(service.getType()))
        .toList();
  }

  /**
   * Returns the version of the first parcel whose product is CDH, stage is ACTIVATED and
   * description is blank or "Cloudera Runtime", all compared ignoring case.
   */
  @Override
  public String getClouderaRuntimeVersion(RestServer restServer, String clusterId) {
    String product = "CDH";
    String stage = "ACTIVATED";
    String description = "Cloudera Runtime";

    try (Client client = getCmRestClient(restServer)) {

      ParcelsResponse parcelsResponse =
          client
              .target(API_WITH_VERSION_URL.formatted(getCmApiUrl(restServer), getApiVersion(restServer)))
              .register(ParcelsResponseMessageBodyReader.class)
              .path(CLUSTERS)
              .path(clusterId)
              .path(PARCELS)
              .request(MediaType.APPLICATION_JSON)
              .get(ParcelsResponse.class);

      // An empty or missing parcel list yields "" instead of the not-found exception raised when
      // parcels exist but none match.
      if (parcelsResponse == null
          || parcelsResponse.getParcels() == null
          || parcelsResponse.getParcels().isEmpty()) {
        LOGGER.warn("Invalid CM parcels response!! resp={}", parcelsResponse);

        return "";
      }

      return parcelsResponse.getParcels().stream()
          .filter(parcel -> StringUtils.equalsIgnoreCase(product, parcel.getProduct()))
          .filter(parcel -> StringUtils.equalsIgnoreCase(stage, parcel.getStage()))
          .filter(
              parcel ->
                  StringUtils.isBlank(parcel.getDescription())
                      || StringUtils.equalsIgnoreCase(description, parcel.getDescription()))
          .map(ParcelsResponse.Parcel::getVersion)
          .findFirst()
          .orElseThrow(
              () ->
                  new RuntimeNotFoundException(
                      "Cloudera Runtime has not been installed on the %s cluster!".formatted(clusterId)));
    } catch (RuntimeNotFoundException e) {
      throw e;
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster names!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Any failure is logged with the key and service name and rethrown as ApiException; the lookup
   * rules live in the protected overload.
   */
  @Override
  public Object getServiceConfigValue(
      RestServer restServer,
      String clusterId,
      String serviceName,
      String configKey,
      Object defaultValue) {
    try (Client client = getCmRestClient(restServer)) {

      return getServiceConfigValue(
          getCmApiUrl(restServer), client, clusterId, serviceName, configKey, defaultValue);
    } catch (Exception e) {
      LOGGER.error(
          "An error occurred while getting the {} config from the {} service!",
          configKey,
          serviceName,
          e);
      throw new ApiException(e);
    }
  }

  /**
   * Resolution order: if the response has no configs, "" regardless of defaultValue. Otherwise,
   * the first config whose name equals configKey gives its value, or its default when the value is
   * null. If both are null, or no config has that name, the caller's defaultValue is used. The
   * view=full query asks the server for configs with their defaults.
   */
  protected Object getServiceConfigValue(
      String baseApiUrl,
      Client client,
      String clusterId,
      String serviceName,
      String configKey,
      Object defaultValue) {
    ConfigResponse configResponse =
        client
            .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
            .register(ConfigResponseMessageBodyReader.class)
            .path(CLUSTERS)
            .path(clusterId)
            .path(SERVICES)
            .path(serviceName)
            .path(CONFIG)
            .queryParam("view", "full")
            .request(MediaType.APPLICATION_JSON)
            .get(ConfigResponse.class);

    if (configResponse == null || CollectionUtils.isEmpty(configResponse.getConfigs())) {
      LOGGER.warn("Invalid CM service config response!! resp={}", configResponse);

      return "";
    }

    // If a matched config has both value and default null, map returns an empty Optional, so
    // orElse still falls back to the caller's defaultValue.
    return configResponse.getConfigs().stream()
        .filter(config -> Objects.equals(config.getName(), configKey))
        .findFirst()
        .map(config -> Optional.ofNullable(config.getValue()).orElse(config.getDefaultValue()))
        .orElse(defaultValue);
  }

  /**
   * Same client handling and error wrapping as getServiceConfigValue, with the role name added to
   * the log message.
   */
  @Override
  public Object getRoleConfigValue(
      RestServer restServer,
      String clusterId,
      String serviceName,
      String roleName,
      String configKey,
      Object defaultValue) {
    try (Client client = getCmRestClient(restServer)) {

      return getRoleConfigValue(
          getCmApiUrl(restServer),
          client,
          clusterId,
          serviceName,
          roleName,
          configKey,
          defaultValue);
    } catch (Exception e) {
      LOGGER.error(
          "An error occurred while getting the {} config from the {} role of the {} service!",
          configKey,
          roleName,
          serviceName,
          e);
      throw new ApiException(e);
    }
  }

  /**
   * Same lookup rules as the service overload, applied to
   * clusters/{clusterId}/services/{serviceName}/roles/{roleName}/config.
   */
  protected Object getRoleConfigValue(
      String baseApiUrl,
      Client client,
      String clusterId,
      String serviceName,
      String roleName,
      String configKey,
      Object defaultValue) {
    ConfigResponse configResponse =
        client
            .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
            .register(ConfigResponseMessageBodyReader.class)
            .path(CLUSTERS)
            .path(clusterId)
            .path(SERVICES)
            .path(serviceName)
            .path(ROLES)
            .path(roleName)
            .path(CONFIG)
            .queryParam("view", "full")
            .request(MediaType.APPLICATION_JSON)
            .get(ConfigResponse.class);

    if (configResponse == null || CollectionUtils.isEmpty(configResponse.getConfigs())) {
      LOGGER.warn("Invalid CM role config response!! resp={}", configResponse);

      return "";
    }

    return configResponse.getConfigs().stream()
        .filter(config -> Objects.equals(config.getName(), configKey))
        .findFirst()
        .map(config -> Optional.ofNullable(config.getValue()).orElse(config.getDefaultValue()))
        .orElse(defaultValue);
  }

  /**
   * Reads the version field from the manager's own cm/version resource under the versioned API
   * root. This manager version is separate from the API version string fetched first.
   */
  @Override
  public String getCmVersion(RestServer restServer) {
    try (Client client = getCmRestClient(restServer)) {
      VersionResponse versionResponse =
          client
              .target(BASE_API_WITH_VERSION_URL.formatted(getCmApiUrl(restServer), getApiVersion(restServer)))
              .register(VersionResponseMessageBodyReader.class)
              .path(CM_VERSION)
              .request(MediaType.APPLICATION_JSON)
              .get(VersionResponse.class);

      return versionResponse.getVersion();
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the CM version!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Returns the parsed clusters/{clusterId}/kerberosInfo body as-is, with no filtering or
   * empty-response handling.
   */
  @Override
  public KerberosInfoResponse getKerberosInfo(BasicAuthRestServer restServer, String clusterId) {
    try (Client client = getCmRestClient(restServer)) {

      return client
          .target(BASE_API_WITH_VERSION_URL.formatted(getCmApiUrl(restServer), getApiVersion(restServer)))
          .register(KerberosInfoResponseMessageBodyReader.class)
          .path(CLUSTERS)
          .path(clusterId)
          .path(KERBEROS_INFO)
          .request(MediaType.APPLICATION_JSON)
          .get(KerberosInfoResponse.class);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the Kerberos info!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Any failure from the protected overload, such as an unknown service, becomes an ApiException.
   */
  @Override
  public List<RolesResponse.Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName) {
    try (Client client = getCmRestClient(restServer)) {

      return getServiceRoles(getCmApiUrl(restServer), client, clusterId, serviceName);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the Service roles!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Returns the role list from clusters/{clusterId}/services/{serviceName}/roles; a null response
   * or empty list gives an empty list, and no filtering is applied.
   */
  protected List<RolesResponse.Role> getServiceRoles(
      String baseApiUrl, Client client, String clusterId, String serviceName) {
    RolesResponse rolesResponse =
        client
            .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
            .register(RolesResponseMessageBodyReader.class)
            .path(CLUSTERS)
            .path(clusterId)
            .path(SERVICES)
            .path(serviceName)
            .path(ROLES)
            .request(MediaType.APPLICATION_JSON)
            .get(RolesResponse.class);

    if (rolesResponse == null || CollectionUtils.isEmpty(rolesResponse.getRoles())) {
      LOGGER.warn("Invalid CM service roles response!! resp={}", rolesResponse);

      return Collections.emptyList();
    }

    return rolesResponse.getRoles();
  }

  private String createJdbcUrl(
      Object databaseType, Object databaseHost, Object databasePort, Object databaseName) {
    return Stream.of("jdbc:", databaseType, "://", databaseHost, ":", databasePort, "/", databaseName)
        .map(Object::toString)
        .collect(Collectors.joining());
  }

  /**
   * Uses jdbc_url_override whenever getServiceConfigValue returns non-null for it. With a null
   * default that happens when the key resolves to a value, or when the config list is empty (then
   * ""). Only when the key is absent or fully null does the lambda build the URL. Building it
   * costs four more lookups, each opening its own client and refetching the API version.
   */
  @Override
  public String getHiveMetastoreUri(RestServer restServer, String clusterId, String serviceName) {
    return Optional.ofNullable(
            getServiceConfigValue(
                restServer, clusterId, serviceName, JDBC_URL_OVERRIDE, null))
        .orElseGet(
            () -> {
              // Each part defaults to "", so a missing key leaves an empty piece in the URL rather
              // than failing.
              Object databaseType =
                  getServiceConfigValue(
                      restServer,
                      clusterId,
                      serviceName,
                      HIVE_METASTORE_DATABASE_TYPE,
                      "");
              Object databaseHost =
                  getServiceConfigValue(
                      restServer,
                      clusterId,
                      serviceName,
                      HIVE_METASTORE_DATABASE_HOST,
                      "");
              Object databasePort =
                  getServiceConfigValue(
                      restServer,
                      clusterId,
                      serviceName,
                      HIVE_METASTORE_DATABASE_PORT,
                      "");
              Object databaseName =
                  getServiceConfigValue(
                      restServer,
                      clusterId,
                      serviceName,
                      HIVE_METASTORE_DATABASE_NAME,
                      "");

              return createJdbcUrl(databaseType, databaseHost, databasePort, databaseName);
            })
        .toString();
  }

  /**
   * Wraps the protected filter with client handling and ApiException conversion.
   */
  @Override
  public List<RolesResponse.Role> getRolesByType(
      RestServer restServer, String clusterId, String serviceName, String roleType) {
    try (Client client = getCmRestClient(restServer)) {

      return getRolesByType(getCmApiUrl(restServer), client, clusterId, serviceName, roleType);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting the roles by type!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Keeps roles whose type equals roleType exactly; Objects.equals lets a null roleType match only
   * roles with a null type.
   */
  protected List<RolesResponse.Role> getRolesByType(
      String baseApiUrl, Client client, String clusterId, String serviceName, String roleType) {
    return getServiceRoles(baseApiUrl, client, clusterId, serviceName).stream()
        .filter(sr -> Objects.equals(sr.getType(), roleType))
        .collect(Collectors.toList());
  }

  /**
   * Finds OOZIE_SERVER roles and reads the SSL flag. With one server it uses that host and its
   * role-level port. With several it uses the load balancer host and port from service config.
   * With none it returns "".
   */
  @Override
  public String getOozieURL(RestServer restServer, String clusterId, String serviceName) {
    String roleType = "OOZIE_SERVER";

    List<RolesResponse.Role> oozieServerRoles =
        getRolesByType(restServer, clusterId, serviceName, roleType);

    // The host list is logged before the empty check, so a service with no Oozie servers logs an
    // empty list.
    LOGGER.info(
        "For service: "
            + serviceName
            + ", role: "
            + roleType
            + ", hosts: "
            + oozieServerRoles.stream().map(r -> r.getHostReference().getHostname()).toList());

    if (oozieServerRoles.isEmpty()) {
      return "";
    }

    // parseBoolean is true only for "true" in any case, so the "" default and any other value mean
    // plain http.
    boolean isSSL =
        Boolean.parseBoolean(
            getServiceConfigValue(restServer, clusterId, serviceName, OOZIE_HTTPS_ENABLED, "")
                .toString());

    String protocol = isSSL ? "https" : "http";

    if (oozieServerRoles.size() == 1) {
      RolesResponse.Role oozieServerRole = oozieServerRoles.get(0);
      String oozieServerHost = oozieServerRole.getHostReference().getHostname();

      String portProperty = isSSL ? OOZIE_HTTPS_PORT : OOZIE_HTTP_PORT;
      String portDefaultValue = isSSL ? DEFAULT_OOZIE_HTTPS_PORT : DEFAULT_OOZIE_HTTP_PORT;

      String port =
          getRoleConfigValue(
                  restServer,
                  clusterId,
                  serviceName,
                  oozieServerRole.getName(),
                  portProperty,
                  portDefaultValue)
              .toString();

      LOGGER.info("Oozie protocol: " + protocol + ", host: " + oozieServerHost + ", port: " + port);
      return URL_TEMPLATE.formatted(protocol, oozieServerHost, port);
    }

    // Multiple Oozie servers are reached through the configured load balancer
    String portProperty = isSSL ? OOZIE_LOAD_BALANCER_HTTPS_PORT : OOZIE_LOAD_BALANCER_HTTP_PORT;
    // Both lookups default to "", so an unset balancer host or port makes the check below fail.
    String port = getServiceConfigValue(restServer, clusterId, serviceName, portProperty, "").toString();
    String oozieBalancerHost = getServiceConfigValue(restServer, clusterId, serviceName, OOZIE_LOAD_BALANCER_HOST, "").toString();

    // This exception is thrown outside any try block, so it reaches callers as
    // IllegalStateException rather than ApiException.
    if (!oozieBalancerHost.isEmpty() && !port.isEmpty()) {
      LOGGER.info("Oozie balancer protocol: " + protocol + ", host: " + oozieBalancerHost + ", port: " + port );
      return URL_TEMPLATE.formatted(protocol, oozieBalancerHost, port);
    } else {
      throw new IllegalStateException("No Oozie load balancer properties set in CM Oozie configurations. Port: " + port + ", host: " + oozieBalancerHost);
    }
  }

  /**
   * Reads the cleaner flag and max age from the first role of roleType, so at least one such role
   * must exist; get(0) on an empty list throws.
   */
  @Override
  public String getSparkHistoryMaxAge(
      BasicAuthRestServer restServer,
      String clusterId,
      String serviceName,
      String roleType) {

    List<RolesResponse.Role> sparkServerRoles =
        getRolesByType(restServer, clusterId, serviceName, roleType);

    LOGGER.info(
        "For service: %s, role: %s, hosts: %s".formatted(
          serviceName,
          roleType,
          sparkServerRoles.stream().map(r -> r.getHostReference().getHostname()).collect(Collectors.toList())));

    // The default Boolean.FALSE becomes "false", so an unset key means the cleaner is off and the
    // result is "99".
    boolean isCleanEnabled =
        Boolean.parseBoolean(
            getRoleConfigValue(restServer, clusterId, serviceName, sparkServerRoles.get(0).getName(),
                SPARK_HISTORY_CLEANER_ENABLED, Boolean.FALSE).toString());

    // Long.parseLong needs the resolved value to be a decimal integer string; the default 0
    // becomes "0".
    long max_age_sec =
        Long.parseLong(
            getRoleConfigValue(restServer, clusterId, serviceName, sparkServerRoles.get(0).getName(),
                SPARK_HISTORY_MAX_AGE, 0).toString());

    // Max age in days, plus one; "99" when the cleaner is disabled
    return isCleanEnabled ? String.valueOf(max_age_sec/86401L + 1) : "99";
  }

  /**
   * Reads history_server_spnego_enabled from the first role of roleType; the default 0 becomes
   * "0", which parses as false, and an empty role list makes get(0) throw.
   */
  @Override
  public boolean getSparkHistorySpnegoEnabled(
          BasicAuthRestServer restServer,
          String clusterId,
          String serviceName,
          String roleType) {

    List<RolesResponse.Role> sparkServerRoles =
            getRolesByType(restServer, clusterId, serviceName, roleType);

    LOGGER.info(
            "For service: %s, role: %s, hosts: %s".formatted(
                    serviceName,
                    roleType,
                    sparkServerRoles.stream().map(r -> r.getHostReference().getHostname()).collect(Collectors.toList())));

    return Boolean.parseBoolean(
            getRoleConfigValue(restServer, clusterId, serviceName, sparkServerRoles.get(0).getName(),
                    SPARK_HISTORY_SPNEGO_ENABLED, 0).toString());
  }

  /**
   * Returns the URL of the first role of roleType that passes the activity check below, or "" if
   * none does or none exist.
   */
  @Override
  public String getSparkHistoryURL(
      BasicAuthRestServer restServer,
      String clusterId,
      String serviceName,
      String roleType) {

    List<RolesResponse.Role> sparkServerRoles =
        getRolesByType(restServer, clusterId, serviceName, roleType);

    LOGGER.info(
            "For service: %s, role: %s, hosts: %s".formatted(
                    serviceName,
                    roleType,
                    sparkServerRoles.stream().map(r -> r.getHostReference().getHostname()).collect(Collectors.toList())));

    // When the service config does not resolve spark_use_ssl, the default follows whether the CM
    // server itself is reached over https.
    boolean isSSL =
        Boolean.parseBoolean(
            getServiceConfigValue(restServer, clusterId, serviceName,
                SPARK_HISTORY_HTTPS_ENABLED,
                Boolean.valueOf("https".equals(restServer.getProtocol()))).toString());

    String protocol = isSSL ? "https" : "http";

    // Port key and fallback are chosen once from the SSL flag and reused for every role, e.g. SSL
    // on with no role port gives port 18488.
    String portProperty = isSSL ? SPARK_HISTORY_HTTPS_PORT : SPARK_HISTORY_HTTP_PORT;
    String portDefaultValue = isSSL ? DEFAULT_SPARK_HISTORY_HTTPS_PORT : DEFAULT_SPARK_HISTORY_HTTP_PORT;

    if (sparkServerRoles.size() > 1) {
      LOGGER.warn("More Spark History servers operate on the cluster. The first active will be used: {}",
              sparkServerRoles.stream().map(RolesResponse.Role::getName).collect(Collectors.joining(", ")));
    }

    // The port is fetched with a separate role config request for each role tried, before its
    // activity is checked.
    for ( RolesResponse.Role sparkServerRole : sparkServerRoles) {
      String sparkServerHost = sparkServerRole.getHostReference().getHostname();

      String port =
              getRoleConfigValue(
                      restServer,
                      clusterId,
                      serviceName,
                      sparkServerRole.getName(),
                      portProperty,
                      portDefaultValue)
                      .toString();

      String historyServerUrl = URL_TEMPLATE.formatted(protocol, sparkServerHost, port);

      // Roles that fail this check are logged and skipped, so a later role in the list can still
      // be returned.
      if (!"STARTED".equals(sparkServerRole.getRoleState()) && !"GOOD".equals(sparkServerRole.getHealthSummary()) || sparkServerRole.isMaintenanceMode()) {
        LOGGER.info("Spark history server not active: {}", historyServerUrl);
        continue;
      }

      LOGGER.info("Spark history server will be scanned: {} out of {}", historyServerUrl, sparkServerRoles.size());
      return historyServerUrl;
    }
    return "";
  }

  /**
   * Returns the hostname of every role of roleType in response order; a host running several such
   * roles appears more than once.
   */
  @Override
  public List<String> getServiceComponentHosts(RestServer restServer, String clusterId, String serviceName, String roleType ){
    return getServiceComponentHosts(getRolesByType(restServer, clusterId, serviceName, roleType));
  }

  private List<String> getServiceComponentHosts(List<RolesResponse.Role> roles) {
    return roles.stream()
            .map(RolesResponse.Role::getHostReference)
            .map(RolesResponse.HostReference::getHostname)
            .collect(Collectors.toList());
  }

  /**
   * Any failure, including a config value that is not a String, is logged with the key and
   * rethrown as ApiException.
   */
  @Override
  public String getCmConfigValue(
      RestServer restServer, String configKey, String defaultValue) {
    try (Client client = getCmRestClient(restServer)) {

      return getCmConfigValue(getCmApiUrl(restServer), client, configKey, defaultValue);
    } catch (Exception e) {
      LOGGER.error(
          "An error occurred while getting the {} config from cm config!",
          configKey,
          e);
      throw new ApiException(e);
    }
  }

  /**
   * Unlike the service and role lookups, a matched config with a null value falls back to the
   * caller's defaultValue, not the config's own default. An empty response still gives "". The
   * value is cast to String.
   */
  private String getCmConfigValue(
          String baseApiUrl, Client client, String configKey, String defaultValue) {
    ConfigResponse configResponse =
            client
                    .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .register(ConfigResponseMessageBodyReader.class)
                    .path(CM_CONFIG)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ConfigResponse.class);

    if (configResponse == null || CollectionUtils.isEmpty(configResponse.getConfigs())) {
      LOGGER.warn("Invalid CM role config response!! resp={}", configResponse);

      return "";
    }

    return configResponse.getConfigs().stream()
            .filter(config -> Objects.equals(config.getName(), configKey))
            .findFirst()
            .map(config -> (String) Optional.ofNullable(config.getValue()).orElse(defaultValue))
            .orElse(defaultValue);
  }

  /**
   * Opens the client and delegates; any request failure becomes ApiException.
   */
  @Override
  public String getClusterStatus(RestServer restServer, String clusterId) {
    try (Client client = getCmRestClient(restServer)) {

      return getClusterStatus(getCmApiUrl(restServer), clusterId, client);
    } catch (Exception e) {
      LOGGER.error("An error occurred while getting cluster status!", e);
      throw new ApiException(e);
    }
  }

  /**
   * Lists all clusters as getClusterNames does and returns the entity status of the one whose name
   * equals clusterId, or "Unknown" when the response is empty or no cluster matches.
   */
  private String getClusterStatus(String baseApiUrl, String clusterId, Client client) {
    ClustersResponse clustersResponse =
            client
                    .target(BASE_API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .register(ClustersResponseMessageBodyReader.class)
                    .path(CLUSTERS)
                    .queryParam("clusterType", "ANY")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ClustersResponse.class);

    if (clustersResponse != null && clustersResponse.getClusters() != null
            && !clustersResponse.getClusters().isEmpty())
    {
      ClustersResponse.Cluster cluster = clustersResponse.getClusters().stream()
              .filter(c -> c.getName().equals(clusterId))
              .findFirst().orElse(null);

      return cluster != null ? cluster.getEntityStatus() : "Unknown";
    }
    LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
    return "Unknown";
  }

  /**
   * Returns 0 for every cluster without contacting the server.
   */
  @Override
  public Long getClusterCreationDateTime(RestServer restServer, String clusterId) {
    return 0L;
  }

  /**
   * Returns the server URL as given, without the /api suffix that getCmApiUrl adds for basic-auth
   * servers.
   */
  @Override
  public String getClusterManagerLink(RestServer restServer, String clusterId) {
    return restServer.getServerUrl();
  }

  /**
   * Returns an empty immutable map for every cluster without contacting the server.
   */
  @Override
  public Map<String, String> getEndpoints(RestServer restServer, String clusterId) {
    return Map.of();
  }
}
