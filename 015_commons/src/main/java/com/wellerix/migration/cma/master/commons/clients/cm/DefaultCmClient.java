/*
 * Implements CmClient over the REST API of a CM server, with one JAX-RS client per call. Most
 * public methods build a client from the RestServer and derive the base API URL. They then fetch
 * the API version as plain text and send the real request to "base/version-segment/...", using a
 * registered message body reader to parse the JSON. Public methods delegate to protected or
 * private overloads that take the base URL and an already open client, and they wrap failures in
 * ApiException. Higher-level lookups for Oozie, Spark history, Hue and the Hive metastore combine
 * role listing with service- or role-level config reads. The only shared mutable state is the
 * lazily created static safety-valve unmarshaller.
 */
package com.wellerix.migration.cma.master.commons.clients.cm;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.OAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.RestClient;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ClustersResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ConfigResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.HostsResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.KerberosInfoResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.KerberosPrincipalsResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ParcelsResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ParcelsResponse.Parcel;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse.Role;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ServicesResponse.Service;
import com.wellerix.migration.cma.master.commons.clients.cm.model.VersionResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.xml.SafetyValveProperties;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.ConfigResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.KerberosInfoResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.KerberosPrincipalsMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.ParcelsResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.RolesResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.VersionResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.RuntimeNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Property;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.InputStream;
import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All fields are static, so an instance has no per-server state; each call receives its RestServer
 * and opens and closes its own client, except the stream-returning methods further down.
 */
public class DefaultCmClient implements CmClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCmClient.class);

    /**
     * Formatted with the unversioned base API URL, so a base of "S/api" requests "S/api/version";
     * the plain-text body returned there becomes the version path segment for every other request.
     */
    protected static final String VERSION_URL = "%s/version";
    protected static final String BASE_API_URL = "%s/api";
    protected static final String BASE_API_WITH_VERSION_URL = "%1$s/%2$s";
    /**
     * Joins the base API URL and the version segment with one slash: base "S/api" and version
     * "v41" give the target "S/api/v41", to which each method appends its own path segments.
     */
    protected static final String API_WITH_VERSION_URL = "%1$s/%2$s";
    protected static final String CLUSTERS = "clusters";
    public static final String HOSTS = "hosts";
    protected static final String SERVICES = "services";
    public static final String PARCELS = "parcels";
    public static final String CM_VERSION = "cm/version";
    public static final String KERBEROS_INFO = "kerberosInfo";
    public static final String CONFIG = "config";
    public static final String ROLE_CONFIG_GROUPS = "roleConfigGroups";
    public static final String ROLES = "roles";

    /**
     * Passed to path() as a single argument that contains a slash, like CM_VERSION; the slash is
     * kept, so the request goes to "S/api/v41/cm/config".
     */
    protected static final String CM_CONFIG = "cm/config";

    /**
     * These five keys are read together in one service config request by getHiveMetastoreUri; a
     * non-null value for the override key wins over a URL built from the other four.
     */
    public static final String JDBC_URL_OVERRIDE = "jdbc_url_override";
    public static final String HIVE_METASTORE_DATABASE_TYPE = "hive_metastore_database_type";
    public static final String HIVE_METASTORE_DATABASE_HOST = "hive_metastore_database_host";
    public static final String HIVE_METASTORE_DATABASE_PORT = "hive_metastore_database_port";
    public static final String HIVE_METASTORE_DATABASE_NAME = "hive_metastore_database_name";

    /**
     * The SSL flag and the three load-balancer keys are read at service level, while the two port
     * keys are read at role level from a single Oozie server role.
     */
    private static final String OOZIE_HTTP_PORT = "oozie_http_port";
    private static final String OOZIE_HTTPS_PORT = "oozie_https_port";
    private static final String OOZIE_HTTPS_ENABLED = "oozie_use_ssl";
    private static final String OOZIE_LOAD_BALANCER_HOST = "oozie_load_balancer";
    private static final String OOZIE_LOAD_BALANCER_HTTP_PORT = "oozie_load_balancer_http_port";
    private static final String OOZIE_LOAD_BALANCER_HTTPS_PORT = "oozie_load_balancer_https_port";
    public static final String OOZIE_CONFIG_SAFETY_VALVE = "oozie_config_safety_valve";

    public static final String OOZIE_EMAIL_SSL_PROTOCOLS = "oozie.email.smtp.ssl.protocols";
    /**
     * Keys are property names searched in the Oozie safety-valve XML, and they are also the keys
     * of the map that getOozieEmailConfigs returns. Values are role config keys; an entry with a
     * blank value is never requested from role config and can only be filled from the safety
     * valve.
     */
    public static final Map<String, String> OOZIE_EMAIL_PROPERTIES_NAME = Map.ofEntries(
            Map.entry("oozie.email.smtp.host", "oozie_email_smtp_host"),
            Map.entry("oozie.email.smtp.port", "oozie_email_smtp_prt"),
            Map.entry("oozie.email.from.address", ""),
            Map.entry("oozie.email.smtp.auth", "oozie_email_smtp_auth"),
            Map.entry("oozie.email.smtp.starttls.enable", ""),
            Map.entry("oozie.email.smtp.username", "oozie_email_smtp_username"),
            Map.entry("oozie.email.smtp.password", "oozie_email_smtp_password"),
            Map.entry(OOZIE_EMAIL_SSL_PROTOCOLS, ""));
    /**
     * Role-level port defaults used by getOozieURL when the single Oozie server role has no value
     * for the chosen port key.
     */
    private static final String DEFAULT_OOZIE_HTTP_PORT = "11000";
    private static final String DEFAULT_OOZIE_HTTPS_PORT = "11443";

    /**
     * The HTTPS flag is read at service level; the ports, cleaner flag, max age and SPNEGO flag
     * are read from the role config of a Spark history role.
     */
    private static final String SPARK_HISTORY_HTTP_PORT = "history_server_web_port";
    private static final String SPARK_HISTORY_HTTPS_PORT = "ssl_server_port";
    private static final String SPARK_HISTORY_HTTPS_ENABLED = "spark_use_ssl";
    private static final String SPARK_HISTORY_MAX_AGE = "event_log_cleaner_max_age";
    private static final String SPARK_HISTORY_CLEANER_ENABLED = "event_log_cleaner_enabled";

    private static final String SPARK_HISTORY_SPNEGO_ENABLED = "history_server_spnego_enabled";

    /**
     * Passed as the getOrDefault fallback when the chosen history role has no value for its port
     * key.
     */
    private static final String DEFAULT_SPARK_HISTORY_HTTP_PORT = "18088";
    private static final String DEFAULT_SPARK_HISTORY_HTTPS_PORT = "18488";

    private static final String URL_TEMPLATE = "%s://%s:%s";

    /**
     * Service types listed here are removed from the list that the protected getClusterServices
     * returns.
     */
    private static final List<String> servicesToExclude = List.of("CORE_SETTINGS");

    public static final String PROTOCOL_HTTPS = "https";
    public static final String PROTOCOL_HTTP = "http";

    /**
     * Three placeholders filled with the service name, the role type and the list of role
     * hostnames.
     */
    public static final String LOGGER_TEXT_SERVICE_ROLE_HOSTS = "For service: {}, role: {}, hosts: {}";

    /**
     * Created on first use by getSafetyValveUnmarshaller and then shared by every safety-valve
     * parse in the JVM.
     */
    private static Unmarshaller safetyValveUnmarshaller = null;

    /**
     * Synchronized so that concurrent first calls build the JAXB context only once; every later
     * call returns the same unmarshaller instance.
     */
    public static synchronized Unmarshaller getSafetyValveUnmarshaller() throws JAXBException {
        if (safetyValveUnmarshaller == null) {
            var jaxbContext = JAXBContext.newInstance(
                    SafetyValveProperties.class);
            safetyValveUnmarshaller = jaxbContext.createUnmarshaller();
        }
        return safetyValveUnmarshaller;
    }

    /**
     * Basic-auth servers get "/api" appended, so server URL "S" becomes "S/api". Any other server
     * type is used unchanged, so its server URL is expected to already be the API root.
     */
    @Override
    public String getCmApiUrl(RestServer restServer) {

        if (restServer instanceof BasicAuthRestServer) {
            return BASE_API_URL.formatted(restServer.getServerUrl());

        } else {
            return restServer.getServerUrl();
        }
    }

    /**
     * Only the two known server kinds get a client, built by RestClient with the given provider
     * classes registered; any other RestServer subtype falls through to null.
     */
    @Override
    public Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException {

        if (restServer instanceof BasicAuthRestServer basicAuthServer) {
            return new RestClient().getClient(basicAuthServer, providerClasses);
        } else if (restServer instanceof OAuthRestServer oauthServer) {
            return new RestClient().getClient(oauthServer, providerClasses);
        }
        return null;
    }

    /**
     * The client is closed by try-with-resources. Any failure, including the exception that JAX-RS
     * get throws on a non-success HTTP status, is rethrown as ApiException.
     */
    @Override
    public String getApiVersion(RestServer restServer) {

        try (var client = getCmRestClient(restServer)) {
            return getApiVersion(getCmApiUrl(restServer), client);

        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Uses the caller's open client and returns the response body as is, for example "v41", with
     * no trimming or validation; the keytab and krb5 methods later parse it.
     */
    protected String getApiVersion(String baseApiUrl, Client client) {
        return client.target(VERSION_URL.formatted(baseApiUrl))
                .request(MediaType.TEXT_PLAIN)
                .get(String.class);
    }

    /**
     * Calls the public getApiVersion(restServer), which opens and closes a second client just for
     * the version request. The cluster list is requested with clusterType ANY and the SUMMARY
     * view.
     */
    @Override
    public Set<ClusterName> getClusterNames(BasicAuthRestServer restServer) {
        try (var client = getCmRestClient(restServer)) {

            var clustersResponse = client
                    .target(API_WITH_VERSION_URL.formatted(
                            getCmApiUrl(restServer),
                            getApiVersion(restServer)))
                    .register(ClustersResponseMessageBodyReader.class)
                    .path(CLUSTERS)
                    .queryParam("clusterType", "ANY")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ClustersResponse.class);

            // A missing or empty cluster list is logged and turned into an empty set, so callers
            // cannot tell "no clusters" apart from an unusable response.
            if (clustersResponse == null ||
                    clustersResponse.getClusters() == null ||
                    clustersResponse.getClusters().isEmpty()) {
                LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
                return Collections.emptySet();
            } else {

                // Each cluster keeps only its name and display name; the result is collected into
                // a Set, so the order of the response is not preserved.
                return clustersResponse.getClusters().stream()
                        .map(cluster -> ClusterName.builder()
                                .name(cluster.getName())
                                .displayName(cluster.getDisplayName())
                                .build())
                        .collect(Collectors.toSet());
            }
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Delegates to getHosts and keeps only the hostnames. An ApiException from getHosts is caught
     * here and wrapped in another ApiException.
     */
    @Override
    public Set<String> getHostNames(RestServer restServer, String clusterId) {
        try {
            return this.getHosts(restServer, clusterId).stream()
                    .map(HostInfo::getHostname)
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Opens the client, derives the base URL and hands both to the protected overload, which
     * already wraps its own failures; errors therefore arrive wrapped twice.
     */
    @Override
    public Set<HostInfo> getHosts(RestServer restServer, String clusterId) {
        try (var client = getCmRestClient(restServer)) {
            return getHosts(getCmApiUrl(restServer), client, clusterId);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Fetches the version over the same client and then lists the cluster's hosts, for example
     * "S/api/v41/clusters/c1/hosts"; clusterId is sent as a path segment.
     */
    protected Set<HostInfo> getHosts(String baseApiUrl, Client client, String clusterId) {
        try {
            var hostsResponse = client
                    .target(API_WITH_VERSION_URL.formatted(
                            baseApiUrl,
                            getApiVersion(baseApiUrl, client)))
                    .register(HostsResponseMessageBodyReader.class)
                    .path(CLUSTERS).path(clusterId).path(HOSTS)
                    .request(MediaType.APPLICATION_JSON)
                    .get(HostsResponse.class);

            // An empty or missing host list gives an empty set plus a warning rather than an
            // exception.
            if (hostsResponse == null ||
                    hostsResponse.getHosts() == null ||
                    hostsResponse.getHosts().isEmpty()) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            } else {

                // Each host becomes a HostInfo with only hostname and IP; hosts that produce equal
                // HostInfo values collapse in the Set.
                return hostsResponse.getHosts().stream()
                        .map(host -> HostInfo.builder()
                                .hostname(host.getHostname())
                                .ip(host.getIpAddress())
                                .build())
                        .collect(Collectors.toSet());
            }
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * After loading, the first service whose type equals "HUE" exactly (case-sensitive) gets its
     * link set from getHueURL. That call makes several more role and config requests through their
     * own clients; no other service is changed.
     */
    @Override
    public List<Service> getClusterServices(RestServer restServer, String clusterId) {

        try (var client = getCmRestClient(restServer)) {
            var services = getClusterServices(getCmApiUrl(restServer), clusterId, client);
            Optional<Service> hue = services.stream()
                    .filter(s -> s.getType().equals("HUE"))
                    .findFirst();
            hue.ifPresent(s ->
                    s.setLink(getHueURL(restServer, clusterId, s.getName()))
            );
            return services;

        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Has no try block, so request and parsing failures propagate to the public wrapper, which
     * converts them to ApiException.
     */
    protected List<Service> getClusterServices(String baseApiUrl, String clusterId, Client client) {
        var servicesResponse = client
                .target(API_WITH_VERSION_URL.formatted(
                        baseApiUrl,
                        getApiVersion(baseApiUrl, client)))
                .register(ServicesResponseMessageBodyReader.class)
                .path(CLUSTERS).path(clusterId).path(SERVICES)
                .request(MediaType.APPLICATION_JSON)
                .get(ServicesResponse.class);

        // A missing or empty service list returns an empty list, so getClusterServices then finds
        // no HUE service and returns it unchanged.
        if (servicesResponse == null ||
                servicesResponse.getServices() == null ||
                servicesResponse.getServices().isEmpty()) {
            LOGGER.warn("Invalid CM hosts response!! resp={}", servicesResponse);
            return Collections.emptyList();

        } else {

            // Drops services whose type is in servicesToExclude and returns the result of
            // Stream.toList, which cannot be modified, although its Service elements can still be
            // changed.
            return servicesResponse.getServices().stream()
                    .filter(service -> !servicesToExclude.contains(service.getType()))
                    .toList();
        }
    }

    /**
     * Picks the version of the first parcel that matches all three fixed values below. The
     * response order decides the winner when several parcels match.
     */
    @Override
    public String getClouderaRuntimeVersion(RestServer restServer, String clusterId) {

        final String product = "CDH";
        final String stage = "ACTIVATED";
        final String description = "Cloudera Runtime";

        try (var client = getCmRestClient(restServer)) {

            // Parcels are listed per cluster at "S/api/v41/clusters/<clusterId>/parcels"; as in
            // getClusterNames, the version comes from a separate client.
            var parcelsResponse = client
                    .target(API_WITH_VERSION_URL.formatted(
                            getCmApiUrl(restServer),
                            getApiVersion(restServer)))
                    .register(ParcelsResponseMessageBodyReader.class)
                    .path(CLUSTERS).path(clusterId).path(PARCELS)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ParcelsResponse.class);

            // An empty parcel list returns "" with a warning, while a non-empty list with no match
            // throws; callers see different outcomes for these two cases.
            if (parcelsResponse == null ||
                    parcelsResponse.getParcels() == null ||
                    parcelsResponse.getParcels().isEmpty()) {
                LOGGER.warn("Invalid CM parcels response!! resp={}", parcelsResponse);
                return "";
            } else {

                // Product and stage must match ignoring case. The description may be blank or
                // equal the fixed description ignoring case, so a parcel with no description still
                // qualifies. For example, product "cdh", stage "activated" and a null description
                // pass, and that parcel's version is returned.
                return parcelsResponse.getParcels().stream()
                        .filter(parcel -> StringUtils.equalsIgnoreCase(product, parcel.getProduct()))
                        .filter(parcel -> StringUtils.equalsIgnoreCase(stage, parcel.getStage()))
                        .filter(parcel -> StringUtils.isBlank(parcel.getDescription()) ||
                                StringUtils.equalsIgnoreCase(description, parcel.getDescription()))
                        .map(Parcel::getVersion)
                        .findFirst()
                        .orElseThrow(() -> new RuntimeNotFoundException(
                                "Cloudera Runtime has not been installed on the %s cluster!".formatted(
                                        clusterId)));
            }

        } catch (RuntimeNotFoundException e) {
            throw e;

        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * The default applies only when the key is absent from the resolved map. If the service has no
     * configs at all, the lookup throws instead of returning the default.
     */
    @Override
    public Object getServiceConfigValue(RestServer restServer, String clusterId,
                                        String serviceName, String configKey, Object defaultValue) {

        return getServiceConfigValues(restServer, clusterId, serviceName, List.of(configKey))
                .getOrDefault(configKey, defaultValue);
    }

    @Override
    public Map<String, Object> getServiceConfigValues(
            RestServer restServer, String clusterId,
            String serviceName, List<String> configNames) {

        // The wrapper's message lists every requested name joined by commas, as well as the
        // service name.
        try (var client = getCmRestClient(restServer)) {
            return getServiceConfigValues(getCmApiUrl(restServer), client, clusterId, serviceName, configNames);

        } catch (Exception e) {
            throw new ApiException(
                    "Failed to load config values: '%s', for service: %s.".formatted(
                            String.join(",", configNames), serviceName), e);
        }
    }

    /**
     * Null or empty configNames return an empty map without any request; otherwise two requests
     * are made, one for the version and one for the config.
     */
    protected Map<String, Object> getServiceConfigValues(
            String baseApiUrl, Client client,
            String clusterId, String serviceName, List<String> configNames) {

        if (configNames == null || configNames.isEmpty()) {
            return Collections.emptyMap();

        } else {

            // The full view is requested so that each config entry carries its default value as
            // well as any explicitly set value.
            var configsResponse = client.target(API_WITH_VERSION_URL.formatted(
                            baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .register(ConfigResponseMessageBodyReader.class)
                    .path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path(CONFIG)
                    .queryParam("view", "full")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ConfigResponse.class);

            // Unlike the host and role lookups, an empty config list is treated as an error here
            // and throws ApiException, which the public wrapper wraps again.
            if (configsResponse == null || CollectionUtils.isEmpty(configsResponse.getConfigs())) {

                LOGGER.error("Invalid CM service config response!! resp={}", configsResponse);
                throw new ApiException("Invalid CM service config response");

            } else {
                // For each non-null name, the first config with exactly that name gives its value,
                // or its default when the value is null. For example, names [a, b] with config a
                // (value null, default 5) and no b give {a=5}. Names with no match, or with both
                // value and default null, are left out. A name repeated in configNames makes toMap
                // throw IllegalStateException.
                return configNames.stream()
                        .filter(Objects::nonNull)
                        .map(configName -> configsResponse.getConfigs().stream()
                                .filter(config -> configName.equals(config.getName()))
                                .findFirst()
                                .map(config -> Optional.ofNullable(config.getValue()).orElse(
                                        config.getDefaultValue()))
                                .map(configValue -> Map.entry(configName, configValue))
                                .orElse(null))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
            }
        }
    }

    /**
     * Same contract as getServiceConfigValue at role level: the default covers only a missing key,
     * while an empty role config throws.
     */
    @Override
    public Object getRoleConfigValue(RestServer restServer, String clusterId,
                                     String serviceName, String roleName, String configKey, Object defaultValue) {

        return getRoleConfigValues(restServer, clusterId, serviceName, roleName, List.of(configKey))
                .getOrDefault(configKey, defaultValue);
    }

    @Override
    public Map<String, Object> getRoleConfigValues(
            RestServer restServer, String clusterId,
            String serviceName, String roleName, List<String> configNames) {

        // Failures carry the requested names, the role name and the service name in the
        // ApiException message.
        try (var client = getCmRestClient(restServer)) {
            return getRoleConfigValues(getCmApiUrl(restServer), client, clusterId, serviceName, roleName, configNames);

        } catch (Exception e) {
            throw new ApiException(
                    "Failed to load role config values: '%s', role: role name: %s, service: %s.".
                            formatted(String.join(",", configNames), roleName, serviceName), e);
        }
    }

    /**
     * Returns an empty map without a request for null or empty names; otherwise it reads
     * "S/api/v41/clusters/<c>/services/<svc>/roles/<role>/config" with the full view.
     */
    protected Map<String, Object> getRoleConfigValues(
            String baseApiUrl, Client client, String clusterId,
            String serviceName, String roleName, List<String> configNames) {

        if (configNames == null || configNames.isEmpty()) {
            return Collections.emptyMap();

        } else {

            var configsResponse = client.target(
                            API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .register(ConfigResponseMessageBodyReader.class)
                    .path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path(ROLES)
                    .path(roleName).path(CONFIG)
                    .queryParam("view", "full")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ConfigResponse.class);

            // An empty role config list throws ApiException rather than returning an empty map.
            if (configsResponse == null || CollectionUtils.isEmpty(configsResponse.getConfigs())) {

                LOGGER.error("Invalid CM role config response!! resp={}", configsResponse);
                throw new ApiException("Invalid CM role config response");

            } else {
                // Resolution is the same as in the service variant: value first, then default,
                // then the name is dropped; a duplicate requested name makes toMap throw.
                return configNames.stream()
                        .filter(Objects::nonNull)
                        .map(configName -> configsResponse.getConfigs().stream()
                                .filter(config -> configName.equals(config.getName()))
                                .findFirst()
                                .map(config -> Optional.ofNullable(config.getValue()).orElse(
                                        config.getDefaultValue()))
                                .map(configValue -> Map.entry(configName, configValue))
                                .orElse(null))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
            }
        }
    }

    /**
     * Requests "S/api/v41/cm/version" after getting the version through a separate client. A null
     * parsed body fails at getVersion and surfaces as an ApiException from the catch.
     */
    @Override
    public String getCmVersion(RestServer restServer) {

        try (var client = getCmRestClient(restServer)) {

            var versionResponse = client.target(API_WITH_VERSION_URL.formatted(getCmApiUrl(restServer), getApiVersion(restServer)))
                    .register(VersionResponseMessageBodyReader.class)
                    .path(CM_VERSION)
                    .request(MediaType.APPLICATION_JSON)
                    .get(VersionResponse.class);

            return versionResponse.getVersion();
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    @Override
    public KerberosInfoResponse getKerberosInfo(BasicAuthRestServer restServer, String clusterId) {

        try (var client = getCmRestClient(restServer)) {

            // Returns the parsed kerberosInfo response for the cluster without any null or
            // emptiness check.
            return client.target(API_WITH_VERSION_URL.formatted(
                            getCmApiUrl(restServer),
                            getApiVersion(restServer)))
                    .register(KerberosInfoResponseMessageBodyReader.class)
                    .path(CLUSTERS).path(clusterId).path(KERBEROS_INFO)
                    .request(MediaType.APPLICATION_JSON)
                    .get(KerberosInfoResponse.class);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * The ApiException message names the service whose roles failed to load.
     */
    @Override
    public List<Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName) {
        try (var client = getCmRestClient(restServer)) {
            return getServiceRoles(getCmApiUrl(restServer), client, clusterId, serviceName);

        } catch (Exception e) {
            throw new ApiException("Failed to load roles for service: %s.".formatted(serviceName), e);
        }
    }

    /**
     * Lists every role of one service at "S/api/v41/clusters/<c>/services/<svc>/roles". There is
     * no try here, so errors propagate to whichever public method wrapped the call.
     */
    protected List<Role> getServiceRoles(
            String baseApiUrl, Client client, String clusterId, String serviceName) {

        var rolesResponse = client.target(
                        API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                .register(RolesResponseMessageBodyReader.class)
                .path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path(ROLES)
                .request(MediaType.APPLICATION_JSON)
                .get(RolesResponse.class);

        // A missing or empty role list becomes an empty list with a warning, which makes the
        // role-type filters below return empty lists.
        if (rolesResponse == null || CollectionUtils.isEmpty(rolesResponse.getRoles())) {
            LOGGER.warn("Invalid CM service roles response!! resp={}", rolesResponse);
            return Collections.emptyList();

        } else {
            // Returns the list held by the response object itself.
            return rolesResponse.getRoles();
        }
    }

    private String createJdbcUrl(Object databaseType, Object databaseHost, Object databasePort,
                                 Object databaseName) {
        return Stream.of("jdbc:", databaseType, "://",
                        databaseHost, ":", databasePort, "/", databaseName)
                .map(Object::toString)
                .collect(Collectors.joining());
    }

    /**
     * Reads the five metastore keys in a single service config request. An empty service config
     * throws ApiException from that call before any URL is built.
     */
    @Override
    public String getHiveMetastoreUri(RestServer restServer, String clusterId, String serviceName) {

        var hsServiceConfigs = List.of(JDBC_URL_OVERRIDE, HIVE_METASTORE_DATABASE_TYPE,
                HIVE_METASTORE_DATABASE_HOST, HIVE_METASTORE_DATABASE_PORT,
                HIVE_METASTORE_DATABASE_NAME);
        var hsServiceConfigValues = this.getServiceConfigValues(restServer, clusterId, serviceName,
                hsServiceConfigs);

        // A non-null override value is returned through its toString. Only when it is missing does
        // the URL get assembled, with "" standing in for each absent part.
        return Optional.ofNullable(hsServiceConfigValues.get(JDBC_URL_OVERRIDE))
                .orElseGet(() -> {
                    var databaseType = hsServiceConfigValues.getOrDefault(HIVE_METASTORE_DATABASE_TYPE, "");
                    var hiveDatabaseHost =
                            hsServiceConfigValues.getOrDefault(HIVE_METASTORE_DATABASE_HOST, "");
                    var hiveDatabasePort =
                            hsServiceConfigValues.getOrDefault(HIVE_METASTORE_DATABASE_PORT, "");
                    var hiveDatabaseName =
                            hsServiceConfigValues.getOrDefault(HIVE_METASTORE_DATABASE_NAME, "");

                    return createJdbcUrl(databaseType, hiveDatabaseHost, hiveDatabasePort,
                            hiveDatabaseName);
                }).toString();
    }

    @Override
    public List<Role> getRolesByType(
            RestServer restServer, String clusterId, String serviceName, String roleType) {
        try (var client = getCmRestClient(restServer)) {
            return getRolesByType(getCmApiUrl(restServer), client, clusterId, serviceName, roleType);

        } catch (Exception e) {
            throw new ApiException("Failed to load roles by type: %s, service: %s.".formatted(
                    roleType, serviceName), e);
        }
    }

    /**
     * Filters the service's roles by exact type; Objects.equals also handles roles whose type is
     * null.
     */
    protected List<Role> getRolesByType(
            String baseApiUrl, Client client, String clusterId, String serviceName, String roleType) {

        // Each call lists all roles of the service again; callers that need two role types, such
        // as getHueURL, make two listing requests.
        return getServiceRoles(baseApiUrl, client, clusterId, serviceName).stream()
                .filter(sr -> Objects.equals(sr.getType(), roleType))
                .toList();
    }

    /**
     * Finds OOZIE_SERVER roles, reads the SSL flag and load-balancer settings at service level,
     * and builds a URL either from the single server or from the load balancer.
     */
    @Override
    public String getOozieURL(RestServer restServer, String clusterId, String serviceName) {

        var oozieServerRoles = this.getRolesByType(restServer, clusterId, serviceName, "OOZIE_SERVER");
        LOGGER.info(LOGGER_TEXT_SERVICE_ROLE_HOSTS, serviceName, "OOZIE_SERVER",
                oozieServerRoles.stream()
                        .map(r -> r.getHostReference().getHostname())
                        .toList());
        // With no Oozie server role, "" is returned before any config request is made.
        if (oozieServerRoles.isEmpty()) {
            return "";
        }

        var oozieServiceConfigs = List.of(OOZIE_HTTPS_ENABLED,
                OOZIE_LOAD_BALANCER_HTTPS_PORT, OOZIE_LOAD_BALANCER_HTTP_PORT,
                OOZIE_LOAD_BALANCER_HOST);
        var oozieServiceConfigValues = this.getServiceConfigValues(
                restServer, clusterId, serviceName, oozieServiceConfigs);

        // A missing flag becomes "" and so false, giving http. Boolean.parseBoolean ignores case,
        // so "TRUE" also selects https.
        var isSSL = Boolean.parseBoolean(
                oozieServiceConfigValues.getOrDefault(OOZIE_HTTPS_ENABLED, "").toString());
        var protocol = (isSSL ? PROTOCOL_HTTPS : PROTOCOL_HTTP);

        // Exactly one server means that server's own host and role-level port are used. Two or
        // more servers switch to the load-balancer settings.
        if (oozieServerRoles.size() == 1) {

            var oozieServerRole = oozieServerRoles.get(0);
            var oozieServerHost = oozieServerRole.getHostReference().getHostname();
            var portProperty = isSSL ? OOZIE_HTTPS_PORT : OOZIE_HTTP_PORT;
            var portDefaultValue = isSSL ? DEFAULT_OOZIE_HTTPS_PORT : DEFAULT_OOZIE_HTTP_PORT;
            var port = this.getRoleConfigValue(restServer, clusterId, serviceName, oozieServerRole.getName(),
                    portProperty, portDefaultValue).toString();

            LOGGER.info("Oozie protocol: {}, host: {}, port: {}", protocol, oozieServerHost, port);

            return URL_TEMPLATE.formatted(protocol, oozieServerHost, port);

        } else {

            // Both the port and the host come from the service-level values already fetched, with
            // "" for a missing key.
            var portProperty = isSSL ? OOZIE_LOAD_BALANCER_HTTPS_PORT : OOZIE_LOAD_BALANCER_HTTP_PORT;
            var port = oozieServiceConfigValues.getOrDefault(portProperty, "").toString();
            var oozieBalancerHost =
                    oozieServiceConfigValues.getOrDefault(OOZIE_LOAD_BALANCER_HOST, "").toString();

            // A missing host or port throws IllegalStateException. It is not wrapped in
            // ApiException, because this method has no catch.
            if (oozieBalancerHost.isEmpty() || port.isEmpty()) {
                throw new IllegalStateException(
                        "No Oozie load balancer properties set in CM Oozie configurations. Port: " + port +
                                ", host: " + oozieBalancerHost);
            } else {
                LOGGER.info("Oozie balancer protocol: {}, host: {}, port: {}", protocol, oozieBalancerHost,
                        port);

                return URL_TEMPLATE.formatted(protocol, oozieBalancerHost, port);
            }
        }
    }

    @Override
    public String getSparkHistoryMaxAge(
            BasicAuthRestServer restServer, String clusterId,
            String serviceName, String roleType) {

        // The role list is logged by hostname, then the first role's cleaner flag and max age are
        // read in one role config request. At least one role of roleType is needed, because get(0)
        // throws on an empty list.
        var sparkServerRoles = this.getRolesByType(restServer, clusterId,
                serviceName, roleType);
        LOGGER.info(LOGGER_TEXT_SERVICE_ROLE_HOSTS, serviceName, roleType,
                sparkServerRoles.stream()
                        .map(r -> r.getHostReference().getHostname())
                        .toList());

        var sparkServerRoleConfigs = List.of(SPARK_HISTORY_CLEANER_ENABLED, SPARK_HISTORY_MAX_AGE);
        var sparkServerRoleConfigValues = this.getRoleConfigValues(restServer, clusterId, serviceName,
                sparkServerRoles.get(0).getName(), sparkServerRoleConfigs);

        // A missing cleaner flag defaults to false. A missing max age defaults to 0; a non-numeric
        // max age throws NumberFormatException from parseLong, unwrapped.
        var isCleanEnabled = Boolean.parseBoolean(
                sparkServerRoleConfigValues.getOrDefault(SPARK_HISTORY_CLEANER_ENABLED, false).toString());
        var maxAgeSec = Long.parseLong(
                sparkServerRoleConfigValues.getOrDefault(SPARK_HISTORY_MAX_AGE, 0).toString());

        // With the cleaner on, the result is maxAgeSec / 86401 + 1 in integer division: 604800
        // gives 6 + 1 = 7, and 0 gives 1. With the cleaner off, the result is always "99",
        // whatever the max age.
        return isCleanEnabled ? String.valueOf((maxAgeSec / 86401L) + 1) : "99";
    }

    @Override
    public boolean getSparkHistorySpnegoEnabled(
            BasicAuthRestServer restServer, String clusterId,
            String serviceName, String roleType) {

        var sparkServerRoles = this.getRolesByType(restServer, clusterId,
                serviceName, roleType);
        LOGGER.info(LOGGER_TEXT_SERVICE_ROLE_HOSTS, serviceName, roleType,
                sparkServerRoles.stream()
                        .map(r -> r.getHostReference().getHostname())
                        .toList());

        // Reads the SPNEGO flag from the first role's config with default 0. That default prints
        // as "0" and parses to false, so only a value equal to "true" ignoring case returns true.
        return Boolean.parseBoolean(
                this.getRoleConfigValue(restServer, clusterId, serviceName,
                        sparkServerRoles.get(0).getName(), SPARK_HISTORY_SPNEGO_ENABLED, 0).toString());
    }

    @Override
    public String getSparkHistoryURL(
            BasicAuthRestServer restServer, String clusterId,
            String serviceName, String roleType) {

        var sparkServerRoles = this.getRolesByType(restServer, clusterId,
                serviceName, roleType);
        LOGGER.info(LOGGER_TEXT_SERVICE_ROLE_HOSTS, serviceName, roleType,
                sparkServerRoles.stream()
                        .map(r -> r.getHostReference().getHostname())
                        .toList());

        // When the service has no HTTPS flag, the fallback is whether the RestServer's own
        // protocol is exactly "https". That Boolean is then printed and parsed back into isSSL.
        var isSSL = Boolean.parseBoolean(
                this.getServiceConfigValue(restServer, clusterId, serviceName, SPARK_HISTORY_HTTPS_ENABLED,
                        PROTOCOL_HTTPS.equals(restServer.getProtocol())).toString());

        var protocol = isSSL ? PROTOCOL_HTTPS : PROTOCOL_HTTP;
        var portProperty = isSSL ? SPARK_HISTORY_HTTPS_PORT : SPARK_HISTORY_HTTP_PORT;
        var portDefaultValue = isSSL ? DEFAULT_SPARK_HISTORY_HTTPS_PORT : DEFAULT_SPARK_HISTORY_HTTP_PORT;

        // When several roles exist, their names are logged once, comma-separated; the loop below
        // still decides which one is used.
        if (sparkServerRoles.size() > 1) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(
                        "More Spark History servers operate on the cluster. The first active will be used: {}",
                        sparkServerRoles.stream()
                                .map(RolesResponse.Role::getName)
                                .collect(Collectors.joining(", ")));
            }
        }

        // Roles are tried in response order. Each one costs a role config request for its port
        // before its state is checked, even if it is then skipped.
        for (var sparkServerRole : sparkServerRoles) {
            var sparkServerHost = sparkServerRole.getHostReference().getHostname();
            var port = this.getRoleConfigValue(restServer, clusterId, serviceName, sparkServerRole.getName(),
                    portProperty, portDefaultValue).toString();

            var historyServerUrl = URL_TEMPLATE.formatted(protocol, sparkServerHost, port);

            // A role counts as active if its state is STARTED or its health summary is GOOD;
            // either is enough.
            if ("STARTED".equals(sparkServerRole.getRoleState()) ||
                    "GOOD".equals(sparkServerRole.getHealthSummary())) {

                // An active role in maintenance mode is skipped and the loop moves on, so the
                // first active role not in maintenance wins.
                if (sparkServerRole.isMaintenanceMode()) {
                    LOGGER.info("Spark history server not active: {}", historyServerUrl);
                    continue;
                } else {
                    LOGGER.info("Spark history server will be scanned: {} out of {}", historyServerUrl,
                            sparkServerRoles.size());
                    return historyServerUrl;
                }

            } else {
                LOGGER.info("Spark history server not active: {}", historyServerUrl);
            }
        }

        // No usable role, or no roles at all, gives "" rather than an exception.
        return "";
    }

    @Override
    public List<String> getServiceComponentHosts(
            RestServer restServer, String clusterId, String serviceName, String roleType) {

        return getServiceComponentHosts(this.getRolesByType(restServer, clusterId, serviceName, roleType));
    }

    /**
     * Maps each role to its host reference's hostname, keeping response order. Two roles on the
     * same host give the same hostname twice.
     */
    private List<String> getServiceComponentHosts(List<Role> roles) {

        return roles.stream()
                .map(RolesResponse.Role::getHostReference)
                .map(RolesResponse.HostReference::getHostname)
                .collect(Collectors.toList());
    }

    /**
     * The ApiException message names the requested key.
     */
    @Override
    public String getCmConfigValue(RestServer restServer, String configKey, String defaultValue) {

        try (var client = getCmRestClient(restServer)) {
            return getCmConfigValue(getCmApiUrl(restServer), client, configKey, defaultValue);

        } catch (Exception e) {
            throw new ApiException("Failed to load config value: '%s'.".formatted(configKey), e);
        }
    }

    /**
     * Reads the manager-level config at "S/api/v41/cm/config" without the full view. A matching
     * entry with a null value, and a missing key, both give defaultValue.
     */
    private String getCmConfigValue(
            String baseApiUrl, Client client, String configKey, String defaultValue) {

        var configsResponse = client.target(
                        API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                .register(ConfigResponseMessageBodyReader.class)
                .path(CM_CONFIG)
                .request(MediaType.APPLICATION_JSON)
                .get(ConfigResponse.class);

        // An empty response returns "" here rather than defaultValue, so callers see a different
        // fallback in that case.
        if (configsResponse == null || CollectionUtils.isEmpty(configsResponse.getConfigs())) {
            LOGGER.warn("Invalid CM role config response!! resp={}", configsResponse);
            return "";

        } else {
            return configsResponse.getConfigs().stream()
                    .filter(config -> Objects.equals(config.getName(), configKey))
                    .findFirst()
                    .map(config -> Optional.ofNullable(config.getValue()).orElse(defaultValue))
                    .orElse(defaultValue);
        }
    }

    @Override
    public String getClusterStatus(RestServer restServer, String clusterId) {
        try (var client = getCmRestClient(restServer)) {
            return getClusterStatus(getCmApiUrl(restServer), clusterId, client);

        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Reuses the SUMMARY cluster listing and returns the entity status of the cluster whose name
     * equals clusterId.
     */
    private String getClusterStatus(
            String baseApiUrl, String clusterId, Client client) {

        var clustersResponse = client
                .target(API_WITH_VERSION_URL.formatted(
                        baseApiUrl,
                        getApiVersion(baseApiUrl, client)))
                .register(ClustersResponseMessageBodyReader.class)
                .path(CLUSTERS)
                .queryParam("clusterType", "ANY")
                .queryParam("view", "SUMMARY")
                .request(MediaType.APPLICATION_JSON)
                .get(ClustersResponse.class);

        // A missing list and an unmatched clusterId both give the literal "Unknown"; a matching
        // cluster returns its status as is, even if null.
        if (clustersResponse == null ||
                clustersResponse.getClusters() == null ||
                clustersResponse.getClusters().isEmpty()) {

            LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
            return "Unknown";
        } else {
            var cluster  = clustersResponse.getClusters().stream()
                    .filter(c -> c.getName().equals(clusterId))
                    .findFirst()
                    .orElse(null);
            return cluster != null ? cluster.getEntityStatus() : "Unknown";
        }
    }

    /**
     * Always 0 for this client, whatever the server or cluster.
     */
    @Override
    public Long getClusterCreationDateTime(RestServer restServer, String clusterId) {
        return 0L;
    }

    /**
     * The link is the server URL itself, without the "/api" suffix that getCmApiUrl may add.
     */
    @Override
    public String getClusterManagerLink(RestServer restServer, String clusterId) {
        return restServer.getServerUrl();
    }

    @Override
    public Map<String, String> getEndpoints(RestServer restServer, String clusterId) {
        // Always an empty, immutable map.
        return Map.of();
    }

    @Override
    public SafetyValveProperties parseSafetyValveXmlValue(String safetyValveValue) throws JAXBException {

        // The value is treated as a sequence of property elements; wrapping it in one properties
        // element gives the XML a single root that SafetyValveProperties can bind. For example,
        // "<property>...</property><property>...</property>" becomes one document.
        safetyValveValue = "<properties>" + safetyValveValue + "</properties>";
        // DTDs and external entities are disabled for the CM supplied XML
        var xmlInputFactory = XMLInputFactory.newFactory();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            // A new factory is built on each call while the unmarshaller is shared. A stream-setup
            // failure is turned into JAXBException, so callers handle only one checked type.
            return (SafetyValveProperties) getSafetyValveUnmarshaller().unmarshal(
                    xmlInputFactory.createXMLStreamReader(new StringReader(safetyValveValue)));
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Combines email settings from the first Oozie server's role config with the same properties
     * found in its safety-valve XML. Both sources are fetched in a single role config request.
     */
    @Override
    public Map<String, String> getOozieEmailConfigs(
            RestServer restServer, String clusterId, String serviceName) {

        var oozieServerRoles = this.getRolesByType(restServer, clusterId, serviceName, "OOZIE_SERVER");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(LOGGER_TEXT_SERVICE_ROLE_HOSTS, serviceName, "OOZIE_SERVER",
                    oozieServerRoles.stream()
                            .map(r -> r.getHostReference().getHostname())
                            .collect(Collectors.joining(",")));
        }

        // With no Oozie server role, an empty map is returned and no config is requested.
        if (oozieServerRoles.isEmpty()) {
            return Collections.emptyMap();
        } else {
            var oozieServerRole = oozieServerRoles.get(0);
            // The request list is every non-blank role key from OOZIE_EMAIL_PROPERTIES_NAME plus
            // the safety-valve key. An empty role config makes getRoleConfigValues throw
            // ApiException here.
            var oozieServerRoleConfigs = Stream.concat(OOZIE_EMAIL_PROPERTIES_NAME.values().stream()
                    .filter(configName -> !configName.isBlank()), Stream.of(OOZIE_CONFIG_SAFETY_VALVE))
                    .toList();
            var oozieServerRoleValues = this.getRoleConfigValues(restServer, clusterId, serviceName,
                    oozieServerRole.getName(), oozieServerRoleConfigs);

            // Only mapped keys whose fetched value is non-blank are kept, keyed by the property
            // name: role key oozie_email_smtp_host with value "h" gives
            // "oozie.email.smtp.host"="h".
            var configValues = OOZIE_EMAIL_PROPERTIES_NAME.entrySet().stream()
                    .filter(oozieEmailPropertyEntry -> !oozieEmailPropertyEntry.getValue().isBlank())
                    .map(oozieEmailPropertyEntry -> {
                        var configValue = oozieServerRoleValues
                                .getOrDefault(oozieEmailPropertyEntry.getValue(), "").toString();
                        return configValue.isBlank() ? null :
                                Map.entry(oozieEmailPropertyEntry.getKey(), configValue);
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
            // Without a safety-valve value, the role-level map is returned as it is.
            var oozieSafetyValveValue = oozieServerRoleValues.getOrDefault(OOZIE_CONFIG_SAFETY_VALVE, "")
                    .toString();
            if (oozieSafetyValveValue.isEmpty()) {
                return configValues;
            } else {
                try {
                    var oozieSafetyValveProperties = this.parseSafetyValveXmlValue(oozieSafetyValveValue);

                    // Each property name is looked up in the parsed XML, including names that have
                    // no role key, and putAll runs last. A property set in both places therefore
                    // takes the safety-valve value: role "a" and valve "b" give "b".
                    configValues.putAll(OOZIE_EMAIL_PROPERTIES_NAME.keySet().stream()
                            .map(oozieEmailProperty -> {
                                var propertyValue = oozieSafetyValveProperties.getProperty().stream()
                                        .filter(property -> property.getName().equals(oozieEmailProperty))
                                        .map(Property::getValue)
                                        .findFirst()
                                        .orElse(null);
                                // A property absent from the XML, or present with a null value,
                                // adds nothing and leaves any role-level value in place.
                                return propertyValue == null ? null : Map.entry(oozieEmailProperty, propertyValue);
                            })
                            .filter(Objects::nonNull)
                            .collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
                    return configValues;
                } catch (JAXBException e) {
                    LOGGER.error("Error during parsing Oozie safety valve");
                    throw new ApiException("Error during parsing Oozie safety valve", e);
                }
            }

        }
    }

    @Override
    public boolean getIsTlsEnabled(RestServer restServer, String clusterId) {
        try (var client = getCmRestClient(restServer)) {
            var baseApiUrl = getCmApiUrl(restServer);

            // Uses literal path segments and registers no reader; the boolean comes from the
            // default JSON handling of the client.
            return client.target(
                            API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .path("clusters").path(clusterId).path("isTlsEnabled")
                    .request(MediaType.APPLICATION_JSON).get(Boolean.class);

        } catch (Exception e) {
            throw new ApiException("Error calling isTlsEnabled endpoint", e);
        }
    }

    @Override
    public String getTrustStorePassword(RestServer restServer) {
        try (var client = getCmRestClient(restServer)) {
            var baseApiUrl = getCmApiUrl(restServer);

            // Reads the truststore password as plain text from
            // "S/api/v41/certs/truststorePassword".
            return client.target(
                            API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .path("certs").path("truststorePassword")
                    .request(MediaType.TEXT_PLAIN)
                    .get(String.class);

        } catch (Exception e) {
            throw new ApiException("Error calling getTruststorePassword endpoint", e);
        }
    }

    @Override
    public InputStream getTrustStore(RestServer restServer) {
        try {
            // The client is not opened in try-with-resources here, so it is still open while the
            // caller reads the returned stream.
            var client = getCmRestClient(restServer);
            var baseApiUrl = getCmApiUrl(restServer);

            // Requests the truststore in JKS form as a raw byte stream. Failures are wrapped in
            // ApiException, unlike the keytab and krb5 methods, which return null.
            return client.target(
                            API_WITH_VERSION_URL.formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                    .path("certs").path("truststore")
                    .queryParam("type", "JKS")
                    .request(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                    .get(InputStream.class);

        } catch (Exception e) {
            throw new ApiException("Error calling truststore endpoint", e);
        }
    }

    @Override
    public List<String> getKerberosPrincipals(RestServer restServer) {

        try (var client = getCmRestClient(restServer)) {
            return getKerberosPrincipals(getCmApiUrl(restServer), client);

        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Lists the principals from "S/api/v41/cm/kerberosPrincipals"; a missing or empty item list
     * gives an empty list with a warning.
     */
    protected List<String> getKerberosPrincipals(String baseApiUrl, Client client) {

        var principalsResponse = client
                .target(API_WITH_VERSION_URL.formatted(
                        baseApiUrl,
                        getApiVersion(baseApiUrl, client)))
                .register(KerberosPrincipalsMessageBodyReader.class)
                .path("cm/kerberosPrincipals")
                .request(MediaType.APPLICATION_JSON)
                .get(KerberosPrincipalsResponse.class);

        if (principalsResponse == null ||
                CollectionUtils.isEmpty(principalsResponse.getItems())) {
            LOGGER.warn("Invalid CM service KerberosPrincipals response!! resp={}", principalsResponse);
            return Collections.emptyList();

        } else {
            return principalsResponse.getItems();
        }
    }

    @Override
    public InputStream getKeytab(RestServer restServer, List<String> principals) {

        // Errors are logged and null is returned instead of throwing, so callers must check for
        // null; the protected overload also returns null for old API versions.
        try {
            var client = getCmRestClient(restServer);
            return getKeytab(getCmApiUrl(restServer), client, principals);

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting keytab!", e);
            return null;
        }
    }

    protected InputStream getKeytab(
            String baseApiUrl, Client client, List<String> principals) {

        var apiVersion = getApiVersion(baseApiUrl, client);

        // Drops the first character of the version and parses the rest, so "v40" gives 40 and
        // stops with a warning, while "v41" passes. A version whose rest is not an integer throws
        // NumberFormatException, which the public wrapper turns into null.
        var versionInt = Integer.parseInt(apiVersion.substring(1));
        if (versionInt < 41) {
            LOGGER.warn("Get Keytab before api version {} is not supported", apiVersion);
            return null;
        }

        // POSTs the requested principals, wrapped in KerberosPrincipalsResponse as JSON, and
        // returns the keytab bytes as a stream. The version already fetched is reused, so only one
        // version request is made.
        return client.target(
                        API_WITH_VERSION_URL.formatted(baseApiUrl, apiVersion))
                .path("cm/retrieveKeytab")
                .request(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                .post(Entity.entity(new KerberosPrincipalsResponse(principals), MediaType.APPLICATION_JSON),
                        InputStream.class);
    }

    @Override
    public InputStream getKrb5Conf(RestServer restServer) {

        // As with getKeytab, any failure is logged and null is returned, and the client stays open
        // for the caller's reading of the stream.
        try {
            var client = getCmRestClient(restServer);
            return getKrb5Conf(getCmApiUrl(restServer), client);

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting krg5.conf!", e);
            return null;
        }
    }

    protected InputStream getKrb5Conf(String baseApiUrl, Client client) {

        var apiVersion = getApiVersion(baseApiUrl, client);

        // The same version gate as getKeytab: below 41 returns null before any krb5 request is
        // sent.
        var versionInt = Integer.parseInt(apiVersion.substring(1));
        if (versionInt < 41) {
            LOGGER.warn("Get krb5.conf before api version {} is not supported", apiVersion);
            return null;
        }

        return client.target(
                        API_WITH_VERSION_URL.formatted(baseApiUrl, apiVersion))
                .path("cm/krb5conf")
                .request(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                .get(InputStream.class);
    }

    @Override
    public InputStream getServiceClientConfig(
            RestServer restServer, String clusterId, String serviceName) {

        // Failures here are wrapped in ApiException naming the service, unlike the keytab and krb5
        // methods; the client is left open for the returned stream.
        try {
            var client = getCmRestClient(restServer);
            return getServiceClientConfig(getCmApiUrl(restServer), client, clusterId, serviceName);

        } catch (Exception e) {
            throw new ApiException(
                    "Failed to config value for service: %s.".formatted(serviceName), e);
        }
    }

    /**
     * Downloads the service's client configuration as a byte stream from
     * ".../services/<svc>/clientConfig", with no version gate.
     */
    protected InputStream getServiceClientConfig(
            String baseApiUrl, Client client, String clusterId, String serviceName) {

        var apiVersion = getApiVersion(baseApiUrl, client);

        return client.target(
                        API_WITH_VERSION_URL.formatted(baseApiUrl, apiVersion))
                .path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path("clientConfig")
                .request(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                .get(InputStream.class);
    }

    /**
     * Builds the Hue link, preferring a load balancer over the server host. Any failure, including
     * errors from the role and config calls, is logged and turned into "".
     */
    private String getHueURL(RestServer restServer, String clusterId, String serviceName) {
        try {

            var hueLoadBalancerRoles = this.getRolesByType(restServer, clusterId, serviceName, "HUE_LOAD_BALANCER");
            var hueServerRoles = this.getRolesByType(restServer, clusterId, serviceName, "HUE_SERVER");
            // Without a HUE_SERVER role, the link is "", even if a load-balancer role exists.
            if (hueServerRoles.isEmpty()) return "";
            var hueServerRole = hueServerRoles.get(0);
            // The SSL flag is always read from the first server role, even when the load
            // balancer's host and port are used; a missing flag means http.
            var isSSL = Boolean.parseBoolean(this.getRoleConfigValue(restServer, clusterId, serviceName,
                    hueServerRole.getName(), "ssl_enable", "").toString());
            var protocol = isSSL ? PROTOCOL_HTTPS : PROTOCOL_HTTP;
            var host = "";
            var port = "";
            if (hueLoadBalancerRoles.isEmpty()) {
                host = hueServerRole.getHostReference().getHostname();
                port = this.getRoleConfigValue(restServer, clusterId, serviceName,
                    hueServerRole.getName(), "hue_http_port", "8888").toString();
            } else {
                // With load balancers, the first one's host and its listen setting are used,
                // defaulting to "8889".
                var hueLoadBalancerRole = hueLoadBalancerRoles.get(0);
                host = hueLoadBalancerRole.getHostReference().getHostname();
                port = this.getRoleConfigValue(restServer, clusterId, serviceName,
                    hueLoadBalancerRole.getName(), "listen", "8889").toString();
            }

            return URL_TEMPLATE.formatted(protocol, host, port);

        } catch (Exception e) {
            LOGGER.error("Error during parsing Hue URL");
            return "";
        }
    }
}
