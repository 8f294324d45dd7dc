/*
 * Reads cluster facts from an Ambari server's REST API for a migration source: cluster names, host
 * names, installed services, stack and repository versions, config values and component hosts.
 * Each public lookup gets a JAX-RS client for the given SourceServer from Am2CmRestClient and
 * builds its URL under "<serverUrl>/api/v1". Most lookups go through ambariClientCache first and
 * save what they fetch, keyed by the server host plus the request path segments. Cluster names,
 * stack versions and repository versions are always fetched live. Most failures are logged and
 * rethrown as ApiException, and empty or malformed responses mostly turn into empty results.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.clients.RestClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.am2cm.Am2CmRestClient;
import com.wellerix.migration.cma.plugins.am2cm.sources.AmbariServices;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.clusters.Cluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.clusters.ClusterResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.clusters.ClustersResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.HostComponentInfoResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.HostRole;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.NameNodeInfoResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.ServiceComponentInfoResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.ServiceComponentsResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.configs.ConfigsResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.hosts.Host;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.hosts.HostResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.hosts.HostsResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.services.Service;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.services.ServiceResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.services.ServicesResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.ClusterStackVersion;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.ClusterStackVersionResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.ClusterStackVersionsResponse;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.RepositoryVersionsResponse;
import com.wellerix.migration.common.utils.UrlUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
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
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.CaseUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * A Spring singleton, so the cache and injected clients are shared by every caller.
 * getServerRuntimeVersion is its only override of RestClient.
 */
@Component
public class AmbariClient extends RestClient {

    public static final Pattern HOST_FROM_JDBC_URL_PATTERN = Pattern.compile("^jdbc[:\\w]+[/@]+([^:/@]+)([:/]+|$)");

    private static final Logger LOGGER = LoggerFactory.getLogger(AmbariClient.class);

    private static final String API_URL = "%s/api/v1";

    /**
     * URL path segments. They are joined with WebTarget.path and also reused as segments of the
     * cache key arrays, so renaming one changes both the request and the cache key.
     */
    public static final String CLUSTERS = "clusters";
    public static final String SERVICES = "services";
    public static final String CONFIGURATIONS = "configurations";
    public static final String STACK_VERSIONS = "stack_versions";
    public static final String COMPONENTS = "components";
    public static final String HOSTS = "hosts";
    public static final String HOST_COMPONENTS = "host_components";

    /**
     * Service names come from the AmbariServices enum constants. getClusterServices upper-cases
     * what the server returns so that it can be compared with these values.
     */
    public static final String HIVE_SERVICE = AmbariServices.HIVE.name();
    public static final String HDFS_SERVICE = AmbariServices.HDFS.name();
    public static final String KERBEROS_SERVICE = AmbariServices.KERBEROS.name();
    public static final String RANGER_SERVICE = AmbariServices.RANGER.name();
    public static final String RANGER_KMS_SERVICE = AmbariServices.RANGER_KMS.name();
    public static final String OOZIE_SERVICE = AmbariServices.OOZIE.name();
    public static final String ZOOKEEPER_SERVICE = AmbariServices.ZOOKEEPER.name();
    public static final String AMBARI_INFRA_SOLR_SERVICE = AmbariServices.AMBARI_INFRA_SOLR.name();
    public static final String AMBARI_INFRA_SERVICE = AmbariServices.AMBARI_INFRA.name();

    /**
     * Each pair is a config type, such as hive-site, and a property key inside it. getConfigValues
     * matches them against the current service config versions.
     */
    public static final String OOZIE_JDBC_URL_CONFIG = "oozie.service.JPAService.jdbc.url";
    public static final String OOZIE_SITE = "oozie-site";
    public static final String HIVE_JDBC_URL_CONFIG = "javax.jdo.option.ConnectionURL";
    public static final String HIVE_SITE = "hive-site";
    public static final String CORE_SITE = "core-site";
    public static final String HDFS_SITE = "hdfs-site";
    public static final String KERBEROS_ENV = "kerberos-env";
    public static final String KDC_HOSTS = "kdc_hosts";
    public static final String MASTER_KDC = "master_kdc";
    public static final String ADMIN_PROPERTIES = "admin-properties";
    public static final String RANGER_ENV = "ranger-env";
    public static final String RANGER_SOLR_COLLECTION_NAME = "ranger_solr_collection_name";
    public static final String KMS_PROPERTIES = "kms-properties";
    public static final String IO_COMPRESSION_CODECS = "io.compression.codecs";
    public static final String ZOO_CFG = "zoo.cfg";
    public static final String ZK_CLIENT_PORT = "clientPort";

    public static final String DB_HOST = "db_host";
    public static final String NAMENODE = "NAMENODE";
    public static final String DFS_NAMESERVICES = "dfs.nameservices";
    public static final String REPOSITORY_VERSIONS = "repository_versions";

    public static final String RANGER_ADMIN = "RANGER_ADMIN";
    public static final String OOZIE_SERVER = "OOZIE_SERVER";

    /**
     * Injected into the field after construction, which is why the cache is built in
     * initAmbariClientCache and not in the constructor.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final Am2CmRestClient am2CmRestClient;

    private final ApplicationProperties.TransitionProperties.AmbariClientCacheProperties cacheProperties;
    /**
     * Null until initAmbariClientCache runs. Every cached lookup dereferences it, so these methods
     * depend on the bean being fully initialized.
     */
    private AmbariClientCache ambariClientCache;

    /**
     * Gets progress events (IN_PROGRESS, then COMPLETED) from getServiceComponentInfo, tagged with
     * the source server id and the cluster id.
     */
    private final TransitionCreationEventProvider transitionCreationEventProvider;


    /**
     * Only stores its collaborators and reads the cache settings. Network access and building the
     * cache are both deferred.
     */
    public AmbariClient(Am2CmRestClient am2CmRestClient,
                        ApplicationProperties applicationProperties,
                        TransitionCreationEventProvider transitionCreationEventProvider) {
        this.am2CmRestClient = am2CmRestClient;
        this.cacheProperties = applicationProperties.getTransition().getAmbariClientCache();
        this.transitionCreationEventProvider = transitionCreationEventProvider;
    }

    /**
     * Expands path variables in the configured cache path against the root directory, then creates
     * the cache on the resulting directory. It must run before any cached lookup is used.
     */
    @PostConstruct
    public void initAmbariClientCache() {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        Path cacheDir = Paths.get(pathVariableSubstitutor.replace(cacheProperties.getPath()));
        this.ambariClientCache = new AmbariClientCache(cacheDir);
    }

    /**
     * Lists cluster names from GET /clusters, without using the cache. Names are collected into a
     * set, so duplicates collapse. A null or empty item list gives an empty set, not an error.
     */
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            ClustersResponse clustersResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                    path(CLUSTERS).
                    request(MediaType.TEXT_PLAIN).
                    get(ClustersResponse.class);

            if (clustersResponse == null || clustersResponse.getItems() == null || clustersResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid clusters response!! resp={}", clustersResponse);
                return Collections.emptySet();
            }
            return clustersResponse.getItems().stream().map(ClusterResponse::getCluster)
                    .map(Cluster::getClusterName).collect(Collectors.toSet());

        } catch (Exception e) {
            // Any failure, including a transport or deserialization error and the empty-set checks
            // above, is logged and wrapped in ApiException.
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns the host names of one cluster. It looks up the cache first and calls GET
     * /clusters/{id}/hosts only on a miss, treating a null from readResponse as a miss.
     */
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            // The key starts with the server host, so two servers that use the same cluster id do
            // not share cache entries.
            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, HOSTS};
            HostsResponse hostsResponse = ambariClientCache.readResponse(HostsResponse.class, sourceServer, requestPath);
            if (hostsResponse == null) {
                hostsResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(HOSTS).
                        request(MediaType.TEXT_PLAIN).
                        get(HostsResponse.class);
                // Saves the freshly fetched response, so later calls for the same server and
                // cluster are served from the cache without contacting Ambari.
                ambariClientCache.saveResponse(hostsResponse, sourceServer, requestPath);
            }

            // Checked after the cache step, so a cached or fetched response with no items both
            // give an empty set.
            if (hostsResponse == null || hostsResponse.getItems() == null || hostsResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            }
            return hostsResponse.getItems().stream().map(HostResponse::getHost)
                    .map(Host::getHostName).collect(Collectors.toSet());

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting hosts from the {} server!", sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns every stack version of the cluster as a set. A missing or empty item list gives an
     * empty set; any exception becomes ApiException.
     */
    public Set<ClusterStackVersion> getClusterStackVersions(SourceServer sourceServer, String clusterId) {

        try {
            ClusterStackVersionsResponse clusterStackVersionsResponse = getClusterStackVersionsResponse(sourceServer, clusterId);

            if (clusterStackVersionsResponse == null || clusterStackVersionsResponse.getItems() == null
                    || clusterStackVersionsResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid ClusterStackVersions response!! resp={}", clusterStackVersionsResponse);
                return Collections.emptySet();
            }
            return clusterStackVersionsResponse.getItems().stream().map(ClusterStackVersionResponse::getClusterStackVersion)
                    .collect(Collectors.toSet());

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster stack versions from the {} server!", sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Live call to /clusters/{id}/stack_versions that asks only for the ClusterStackVersions/state
     * field. The checked exceptions come from building the REST client and are wrapped by the
     * caller.
     */
    private ClusterStackVersionsResponse getClusterStackVersionsResponse(SourceServer sourceServer, String clusterId)
            throws KeyManagementException, NoSuchAlgorithmException {

        Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

        ClusterStackVersionsResponse clusterStackVersionsResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                path(CLUSTERS).
                path(clusterId).
                path(STACK_VERSIONS).
                queryParam("fields", new Object[]{"ClusterStackVersions/state"}).
                request(MediaType.TEXT_PLAIN).
                get(ClusterStackVersionsResponse.class);
        return clusterStackVersionsResponse;
    }

    /**
     * Finds the stack version whose state equals "CURRENT" exactly (case-sensitive), then uses its
     * id and repository version id to fetch the repository version string. With no CURRENT entry
     * it throws ApiException naming the server id and cluster. Because the versions come from an
     * unordered set, the choice among several CURRENT entries is not determined.
     */
    public String getRepositoryVersion(SourceServer sourceServer, String clusterId) {

        ClusterStackVersion clusterStackVersion = getClusterStackVersions(sourceServer, clusterId).stream()
                .filter(clusterStackVersionResponse -> Objects.equals(clusterStackVersionResponse.getState(), "CURRENT"))
                .findFirst()
                .orElseThrow(() -> new ApiException(String.format("Missing current ambari stack!! sourceServerId: %d, clusterId: %s", sourceServer.getId(), clusterId)));

        RepositoryVersionsResponse.RepositoryVersion repositoryVersion = getRepositoryVersion(sourceServer, clusterId,
                clusterStackVersion.getId(), clusterStackVersion.getRepositoryVersion());

        return repositoryVersion.getRepositoryVersion();
    }

    /**
     * Live GET of /clusters/{c}/stack_versions/{stackId}/repository_versions/{repoId}. It returns
     * the nested RepositoryVersion object, and any failure, including a null response body, ends
     * as ApiException.
     */
    public RepositoryVersionsResponse.RepositoryVersion getRepositoryVersion(SourceServer sourceServer, String clusterId,
                                                                             String stackId, String repositoryVersionId) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            RepositoryVersionsResponse repositoryVersionsResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                    path(CLUSTERS).
                    path(clusterId).
                    path(STACK_VERSIONS).
                    path(stackId).
                    path(REPOSITORY_VERSIONS).
                    path(repositoryVersionId).
                    request(MediaType.TEXT_PLAIN).
                    get(RepositoryVersionsResponse.class);

            return repositoryVersionsResponse.getRepositoryVersion();

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting repository version from the {} server!", sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns the installed service names, upper-cased so that callers can compare them with
     * constants such as HIVE_SERVICE. The result goes through the same cache-or-fetch flow as
     * hosts.
     */
    public Set<String> getClusterServices(SourceServer sourceServer, String clusterId) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, SERVICES};
            ServicesResponse servicesResponse = ambariClientCache.readResponse(ServicesResponse.class, sourceServer, requestPath);

            if (servicesResponse == null) {
                servicesResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(SERVICES).
                        request(MediaType.TEXT_PLAIN).
                        get(ServicesResponse.class);
                ambariClientCache.saveResponse(servicesResponse, sourceServer, requestPath);
            }
            if (servicesResponse == null || servicesResponse.getItems() == null || servicesResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid services response!! resp={}", servicesResponse);
                return Collections.emptySet();
            }
            return servicesResponse.getItems().stream().map(ServiceResponse::getService).map(Service::getServiceName)
                    .map(StringUtils::upperCase).collect(Collectors.toSet());

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the installed services from the {} server!", sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Uses an empty string as the default, so a missing key or an invalid configs response gives
     * "" and not null.
     */
    public String getConfigValue(SourceServer sourceServer, String clusterId, String serviceName,
                                 String configType, String configKey) {

        return getConfigValue(sourceServer, clusterId, serviceName, configType, configKey, "");
    }

    /**
     * Delegates to getConfigValues with a single key. getOrDefault only applies when the result
     * map lacks the key, which happens when the configs response was empty. If the key is present
     * with a null value, null is returned.
     */
    public String getConfigValue(SourceServer sourceServer, String clusterId, String serviceName,
                                 String configType, String configKey, Object defaultValue) {

        //Set the default value for the config key if there is not existing configKey yet.
        return getConfigValues(sourceServer, clusterId, serviceName, configType, Collections.singletonMap(configKey, defaultValue))
                .getOrDefault(configKey, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Resolves several keys of one config type. Each map value is the default to use when no
     * property matches; its toString is used, and null stays null. Lookups fetch the current
     * service config versions of serviceName.
     */
    public Map<String, String> getConfigValues(SourceServer sourceServer, String clusterId, String serviceName,
                                               String configType, Map<String, Object> configKeys) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            // The key has no configType, so one cached response per service serves every config
            // type of that service. hdfs-site and core-site lookups, for example, share the HDFS
            // entry.
            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, CONFIGURATIONS, serviceName};
            ConfigsResponse configsResponse = ambariClientCache.readResponse(ConfigsResponse.class, sourceServer, requestPath);
            if (configsResponse == null) {
                configsResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(CONFIGURATIONS).
                        path("service_config_versions").
                        queryParam("is_current", new Object[]{Boolean.valueOf(true)}).
                        queryParam("service_name", new Object[]{serviceName}).
                        request(MediaType.TEXT_PLAIN).
                        get(ConfigsResponse.class);
                ambariClientCache.saveResponse(configsResponse, sourceServer, requestPath);
            }

            // With no items, every key is missing from the returned empty map. Callers then fall
            // back to their own defaults, as getConfigValue does through getOrDefault.
            if (configsResponse == null || configsResponse.getItems() == null || configsResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid configs response!! resp={}, configType={}, configKeys={}", configsResponse, configType, configKeys);
                return Collections.emptyMap();
            }

            // Across all current config versions it takes the properties of the first
            // configuration whose type equals configType. Later configurations of the same type
            // are ignored, and no match gives an empty map.
            Map<String, String> configMap = configsResponse.getItems().stream()
                    .map(ConfigsResponse.ConfigResponse::getConfigurations)
                    .flatMap(Collection::stream)
                    .filter(ambariConfiguration -> Objects.equals(ambariConfiguration.getType(), configType))
                    .map(ConfigsResponse.AmbariConfiguration::getProperties)
                    .findFirst()
                    .orElse(Collections.emptyMap());

            //For each configKey - use the first exact match, or first beginning value match or the default value
            return configKeys.entrySet().stream()
                    .map(configKeyEntry -> {

                        // An exact key match wins. Otherwise it takes the first property whose
                        // name starts with the requested key, in the order HashMap iteration
                        // yields; otherwise the default. For example, requesting "clientPort" when
                        // only "clientPortAddress" exists returns that property's value.
                        String configValue = configMap.entrySet().stream()
                                .filter(entry -> Objects.equals(entry.getKey(), configKeyEntry.getKey()))
                                .findFirst()
                                .map(Map.Entry::getValue)
                                .orElseGet(() -> configMap.entrySet().stream()
                                        .filter(entry -> entry.getKey().startsWith(configKeyEntry.getKey()))
                                        .findFirst()
                                        .map(Map.Entry::getValue)
                                        .orElse(configKeyEntry.getValue() == null ? null : configKeyEntry.getValue().toString()));

                        // Collected with HashMap::put and not with Collectors.toMap, which would
                        // throw on null values. Here a null default or a null property value is
                        // simply stored.
                        return Pair.of(configKeyEntry.getKey(), configValue);

                    }).collect(HashMap::new, (m, v) -> m.put(v.getKey(), v.getValue()), HashMap::putAll);

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the installed services from the {} server!", sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }


    /**
     * Reads the metastore connection URL from hive-site of the HIVE service. It is "" if absent.
     */
    public String getHiveJdbcUrl(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, HIVE_SERVICE,
                HIVE_SITE, HIVE_JDBC_URL_CONFIG);
    }

    /**
     * Reads oozie-site's JPA JDBC URL. getOozieDbHost parses the host out of it.
     */
    public String getOozieJdbcUrl(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, OOZIE_SERVICE,
                OOZIE_SITE, OOZIE_JDBC_URL_CONFIG);
    }

    /**
     * Both keys default to "", so neither lookup yields null for split.
     */
    public Set<String> getKDCHosts(SourceServer sourceServer, String clusterId) {

        Map<String, Object> configKeysWithDefaults = new HashMap<>();
        configKeysWithDefaults.put(MASTER_KDC, "");
        configKeysWithDefaults.put(KDC_HOSTS, "");

        Map<String, String> kdcConfigs = getConfigValues(sourceServer, clusterId, KERBEROS_SERVICE, KERBEROS_ENV, configKeysWithDefaults);

        // Puts master_kdc first, then each comma-separated kdc_hosts entry, dropping blanks.
        // LinkedHashSet keeps that order and removes repeats: master "k1" with hosts "k1,k2" gives
        // [k1, k2].
        return Stream.concat(
                        Stream.of(kdcConfigs.get(MASTER_KDC)),
                        Arrays.stream(kdcConfigs.getOrDefault(KDC_HOSTS, "").split(",")))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Reads the Solr collection name from ranger-env. It is "" when the key is absent.
     */
    public String getRangerSolrCollectionName(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, RANGER_SERVICE,
                RANGER_ENV, RANGER_SOLR_COLLECTION_NAME);
    }

    /**
     * Reads db_host from Ranger's admin-properties.
     */
    public String getRangerDbHost(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, RANGER_SERVICE,
                ADMIN_PROPERTIES, DB_HOST);
    }

    /**
     * The same db_host key, but read from kms-properties of the RANGER_KMS service.
     */
    public String getRangerKmsDbHost(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, RANGER_KMS_SERVICE,
                KMS_PROPERTIES, DB_HOST);
    }

    /**
     * Returns one entry per host component of RANGER_ADMIN, in the order Ambari lists them. It is
     * empty when the component is absent.
     */
    public List<String> getRangerAdminHosts(SourceServer sourceServer, String clusterId) {

        return getServiceComponentHosts(sourceServer, clusterId, RANGER_SERVICE, RANGER_ADMIN);
    }

    /**
     * A missing URL comes back as "", which fails the match and throws ApiException. Any URL the
     * pattern cannot parse fails the same way.
     */
    public String getOozieDbHost(SourceServer sourceServer, String clusterId) {
        String jdbcUrl = getOozieJdbcUrl(sourceServer, clusterId);
        Matcher match = HOST_FROM_JDBC_URL_PATTERN.matcher(jdbcUrl);
        if (match.find()) {
            return match.group(1);
        }
        throw new ApiException("Unable to extract OOZIE DB hostname from it's JDBC url.");
    }

    /**
     * Chooses the NameNode host whose metrics report an HA state of "active", ignoring case. An
     * empty component list gives "".
     */
    public String getActiveNameNodeHost(SourceServer sourceServer, String clusterId) {

        ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(sourceServer, clusterId, HDFS_SERVICE, NAMENODE);

        if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
            LOGGER.warn("Service {} component {} does not exist on any host!", HDFS_SERVICE, NAMENODE);
            return "";
        }

        // The stream is lazy, so per-host metrics are fetched one by one and stop at the first
        // active host. A host with incomplete metrics is skipped with a warning. When none is
        // active, for example a single NameNode that reports no HA state, it falls back to the
        // first NAMENODE host. It throws NameNodeNotFoundException only if that list is empty too.
        return serviceComponentInfoResp.getHostComponents().stream().filter(hostComponent -> {

                    String hostName = hostComponent.getHostRole().getHostName();
                    NameNodeInfoResponse nameNodeInfoResponse = getHostComponentInfo(NameNodeInfoResponse.class, sourceServer, clusterId, NAMENODE, hostName);

                    if (nameNodeInfoResponse == null || nameNodeInfoResponse.getMetrics() == null ||
                            nameNodeInfoResponse.getMetrics().getDfs() == null || nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem() == null) {
                        LOGGER.warn("Invalid namenode response received from host {} !!! resp={}", hostName, nameNodeInfoResponse);
                        return false;
                    }
                    return StringUtils.equalsIgnoreCase(nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem().getHaState(), "active");
                }).map(ServiceComponentInfoResponse.HostComponent::getHostRole).map(HostRole::getHostName)
                .findFirst().orElseGet(() -> getNameNodeHosts(sourceServer, clusterId).stream()
                        .findFirst()
                        .orElseThrow(NameNodeNotFoundException::new));
    }

    /**
     * Fetches one service component, including its host components, through the cache. It
     * publishes an IN_PROGRESS event only before a live fetch and a COMPLETED event after either
     * path. A 404 gives an empty response, which callers treat as "component not present".
     */
    public ServiceComponentInfoResponse getServiceComponentInfo(SourceServer sourceServer, String clusterId, String serviceName,
                                                                String componentName) {

        // The display names are CamelCased at each underscore, so RANGER_ADMIN under RANGER reads
        // "RangerAdmin (Ranger)" inside the italic tags.
        String message = String.format("Getting <i>%s (%s)</i> info from Ambari",
                CaseUtils.toCamelCase(componentName, true, '_'),
                CaseUtils.toCamelCase(serviceName, true, '_'));
        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, SERVICES, serviceName, COMPONENTS, componentName};
            ServiceComponentInfoResponse serviceComponentInfoResponse = ambariClientCache
                    .readResponse(ServiceComponentInfoResponse.class, sourceServer, requestPath);

            if (serviceComponentInfoResponse == null) {
                transitionCreationEventProvider.publishTransitionCreationEvent(sourceServer.getId(), clusterId, message, TransitionCreationEvent.State.IN_PROGRESS);

                serviceComponentInfoResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(SERVICES).
                        path(serviceName).
                        path(COMPONENTS).
                        path(componentName).
                        request(MediaType.TEXT_PLAIN).
                        get(ServiceComponentInfoResponse.class);
                ambariClientCache.saveResponse(serviceComponentInfoResponse, sourceServer, requestPath);
            }
            transitionCreationEventProvider.publishTransitionCreationEvent(sourceServer.getId(), clusterId, message, TransitionCreationEvent.State.COMPLETED);
            return serviceComponentInfoResponse;

        } catch (NotFoundException e) {
            // NotFoundException is caught before the generic handler, so a missing service or
            // component is not turned into ApiException and no COMPLETED event is sent.
            return new ServiceComponentInfoResponse();

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the service {} component {} details from the {} server!",
                    serviceName, componentName, sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Generic per-host component fetch. The response class decides which metrics model is
     * deserialized, for example NameNodeInfoResponse. The cache key includes the host name and the
     * component, so each host's metrics are cached on their own.
     */
    private <T extends HostComponentInfoResponse> T getHostComponentInfo(Class<T> hostComponentInfoResponseClazz, SourceServer sourceServer, String clusterId,
                                                                         String componentName, String hostname) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, HOSTS, hostname, HOST_COMPONENTS, componentName};
            HostComponentInfoResponse hostComponentInfo = ambariClientCache
                    .readResponse(hostComponentInfoResponseClazz, sourceServer, requestPath);

            if (hostComponentInfo == null) {
                hostComponentInfo = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(HOSTS).
                        path(hostname).
                        path(HOST_COMPONENTS).
                        path(componentName).
                        request(MediaType.TEXT_PLAIN).
                        get(hostComponentInfoResponseClazz);
                ambariClientCache.saveResponse(hostComponentInfo, sourceServer, requestPath);
            }

            // Unchecked cast: both the cache read and the live GET are typed with the same
            // Class<T>, which is what makes the cast line up.
            return (T) hostComponentInfo;

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the component {} details on host {} from the {} server!",
                    componentName, hostname, sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Lists the host of every host component of a service component. Order and duplicates follow
     * the response, because the result is a List.
     */
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {

        ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(sourceServer, clusterId, serviceName, componentName);

        if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
            LOGGER.warn("Service {} component {} does not exist on any host!", serviceName, componentName);
            return Collections.emptyList();
        }

        return serviceComponentInfoResp.getHostComponents().stream()
                .map(ServiceComponentInfoResponse.HostComponent::getHostRole)
                .map(HostRole::getHostName)
                .collect(Collectors.toList());
    }

    /**
     * Reads io.compression.codecs from core-site. Since the config cache key is per service, this
     * reuses the HDFS configs response.
     */
    public String getIoCompressionCodecs(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, HDFS_SERVICE,
                CORE_SITE, IO_COMPRESSION_CODECS);
    }


    /**
     * Builds the API base URL from the server URL without its trailing slash, so path segments
     * append cleanly.
     */
    private String getApiUrl(String serverUrl) {

        return String.format(API_URL, UrlUtils.getServerUrlWithoutEndSlash(serverUrl));
    }

    /**
     * Returns one entry per ZOOKEEPER_SERVER host component.
     */
    public List<String> getZookeeperServerHosts(SourceServer sourceServer, String clusterId) {

        return getServiceComponentHosts(sourceServer, clusterId, ZOOKEEPER_SERVICE, "ZOOKEEPER_SERVER");
    }

    /**
     * Reads clientPort from zoo.cfg. Because of the prefix rule in getConfigValues, a missing
     * clientPort can be satisfied by a longer key that begins with it.
     */
    public String getZookeeperClientPort(SourceServer sourceServer, String clusterId) {

        return getConfigValue(sourceServer, clusterId, ZOOKEEPER_SERVICE, ZOO_CFG, ZK_CLIENT_PORT);
    }

    /**
     * Returns the hosts that run OOZIE_SERVER.
     */
    public List<String> getOozieServerHosts(SourceServer sourceServer, String clusterId) {

        return getServiceComponentHosts(sourceServer, clusterId, OOZIE_SERVICE, OOZIE_SERVER);
    }

    /**
     * Reads infra_solr_znode from infra-solr-env under the AMBARI_INFRA_SOLR service name.
     * getAmbariInfraZNode reads the same key under AMBARI_INFRA.
     */
    public String getAmbariInfraSolrZNode(SourceServer sourceServer, String clusterId) {
        return getConfigValue(sourceServer, clusterId, AMBARI_INFRA_SOLR_SERVICE,
                "infra-solr-env", "infra_solr_znode");
    }

    /**
     * The same config type and key as getAmbariInfraSolrZNode, looked up under the AMBARI_INFRA
     * service name.
     */
    public String getAmbariInfraZNode(SourceServer sourceServer, String clusterId) {
        return getConfigValue(sourceServer, clusterId, AMBARI_INFRA_SERVICE,
                "infra-solr-env", "infra_solr_znode");
    }

    /**
     * Returns the union of hosts over every HDFS component, each host once. Each component
     * triggers its own getServiceComponentInfo call and its own progress events.
     */
    public Collection<String> getAllHdfsHosts(SourceServer sourceServer, String clusterId) {

        ServiceComponentsResponse serviceComponents = getServiceComponents(sourceServer, clusterId, HDFS_SERVICE);

        if (serviceComponents == null || CollectionUtils.isEmpty(serviceComponents.getServiceComponents())) {
            LOGGER.warn("Service {} does not exist on any host!", HDFS_SERVICE);
            return Collections.emptyList();
        }

        return serviceComponents.getServiceComponents().stream()
                .map(ServiceComponentsResponse.ServiceComponent::getServiceComponentInfo)
                .map(ServiceComponentsResponse.ServiceComponentInfo::getComponentName)
                .map(componentName -> getServiceComponentHosts(sourceServer, clusterId, HDFS_SERVICE, componentName))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Lists a service's components through the cache. Unlike getServiceComponentInfo, a 404 here
     * is not special-cased and ends as ApiException.
     */
    public ServiceComponentsResponse getServiceComponents(SourceServer sourceServer, String clusterId, String serviceName) {

        try {
            Client client = am2CmRestClient.getAmbariRestClient(sourceServer);

            String[] requestPath = new String[]{sourceServer.getHost(), CLUSTERS, clusterId, SERVICES, serviceName, COMPONENTS};
            ServiceComponentsResponse serviceComponentsResponse = ambariClientCache
                    .readResponse(ServiceComponentsResponse.class, sourceServer, requestPath);

            if (serviceComponentsResponse == null) {
                serviceComponentsResponse = client.target(getApiUrl(sourceServer.getServerUrl())).
                        path(CLUSTERS).
                        path(clusterId).
                        path(SERVICES).
                        path(serviceName).
                        path(COMPONENTS).
                        request(MediaType.TEXT_PLAIN).
                        get(ServiceComponentsResponse.class);
                ambariClientCache.saveResponse(serviceComponentsResponse, sourceServer, requestPath);
            }

            return serviceComponentsResponse;

        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the service {} components from the {} server!",
                    serviceName, sourceServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns all NameNode hosts, whatever their HA state. getActiveNameNodeHost falls back to the
     * first of these.
     */
    public List<String> getNameNodeHosts(SourceServer sourceServer, String clusterId) {

        return getServiceComponentHosts(sourceServer, clusterId, HDFS_SERVICE, NAMENODE);
    }

    /**
     * Splits dfs.nameservices on commas and checks dfs.ha.namenodes.<id> for each id. For "ns1", a
     * non-blank dfs.ha.namenodes.ns1 means HA. When the nameservices value is blank, the single id
     * is empty, so the key becomes "dfs.ha.namenodes.", which the prefix rule matches against any
     * dfs.ha.namenodes entry.
     */
    public boolean isHdfsHA(SourceServer sourceServer, String clusterId) {
        return Arrays.stream(getHdfsNameserviceId(sourceServer, clusterId).split(","))
                .map(nameserviceId -> getConfigValue(sourceServer, clusterId, HDFS_SERVICE,
                        HDFS_SITE, String.format("dfs.ha.namenodes.%s", nameserviceId)))
                .anyMatch(StringUtils::isNotBlank);
    }

    /**
     * Returns the raw dfs.nameservices value from hdfs-site, possibly comma-separated, or "" when
     * it is not set.
     */
    public String getHdfsNameserviceId(SourceServer sourceServer, String clusterId) {
        return getConfigValue(sourceServer, clusterId, HDFS_SERVICE,
                HDFS_SITE, DFS_NAMESERVICES);
    }

    /**
     * Always returns null after a warning, so callers of this override must handle a null version.
     */
    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        LOGGER.warn("Getting the Ambari server's version is unsupported, return with null");
        return null;
    }
}
