/*
 * Reads cluster facts from an Ambari server's REST API under /api/v1: cluster names, hosts,
 * installed services, stack and repository versions, per-service configuration values, and which
 * hosts run a given component. Most lookups go through a shared pattern: build a cache key from
 * the server host and the request path, try the on-disk AmbariClientCache, and only on a null read
 * issue the HTTP GET and save the result. Every configuration getter funnels into getConfigValues,
 * and every component-host getter funnels into getServiceComponentHosts, which in turn rely on
 * getServiceComponentInfo. Failures inside the fetch methods are logged and rethrown as
 * ApiException, while empty or malformed responses are logged as warnings and turned into empty
 * results. initAmbariClientCache must have run before any cached lookup, because the cache field
 * is only set there.
 */
package com.wellerix.migration.am2cm.server.ambari.client;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.model.clusters.Cluster;
import com.wellerix.migration.am2cm.server.ambari.client.model.clusters.ClusterResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.clusters.ClustersResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.components.HostComponentInfoResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.components.HostRole;
import com.wellerix.migration.am2cm.server.ambari.client.model.components.NameNodeInfoResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.components.ServiceComponentInfoResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.components.ServiceComponentsResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.configs.ConfigsResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.hosts.Host;
import com.wellerix.migration.am2cm.server.ambari.client.model.hosts.HostResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.hosts.HostsResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.services.Service;
import com.wellerix.migration.am2cm.server.ambari.client.model.services.ServiceResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.services.ServicesResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.stacks.ClusterStackVersion;
import com.wellerix.migration.am2cm.server.ambari.client.model.stacks.ClusterStackVersionResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.stacks.ClusterStackVersionsResponse;
import com.wellerix.migration.am2cm.server.ambari.client.model.stacks.RepositoryVersionsResponse;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.core.RestClient;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.utils.PathUtils;
import com.wellerix.migration.common.utils.UrlUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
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
import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton, so the one cache instance built at start-up is shared by every caller of every
 * lookup method.
 */
@Component
public class AmbariClient {

    /**
     * Anchored at the start, it takes the first host-like token after the JDBC prefix. For
     * example, with an Oracle thin URL, "jdbc" and ":oracle:thin:" are consumed by jdbc[:\w]+ and
     * "@" by [/@]+. Group 1 then captures "dbhost" and stops at the following ":". With a
     * MySQL-style URL, the "//" is consumed by [/@]+ instead. The capture stops at the first ':',
     * '/' or '@', so a port or database name is never included.
     */
    public static final Pattern HOST_FROM_JDBC_URL_PATTERN = Pattern.compile("^jdbc[:\\w]+[/@]+([^:/@]+)([:/]+|$)");

    private static final Logger LOGGER = LoggerFactory.getLogger(AmbariClient.class);

    /**
     * Format for the API root; %s receives the server URL with any trailing slash removed, so the
     * result always ends in exactly one "/api/v1".
     */
    private static final String API_URL = "%s/api/v1";

    /**
     * Path segments of the Ambari REST API; the same strings also form the cache key arrays, so a
     * change here changes both the URL and the key under which responses are cached.
     */
    public static final String CLUSTERS = "clusters";

    public static final String SERVICES = "services";

    public static final String CONFIGURATIONS = "configurations";

    public static final String STACK_VERSIONS = "stack_versions";

    public static final String COMPONENTS = "components";

    public static final String HOSTS = "hosts";

    public static final String HOST_COMPONENTS = "host_components";

    /**
     * Service names are the AmbariServices enum constant names, which matches the upper-cased
     * names returned by getClusterServices and the service_name parameter sent in config queries.
     */
    public static final String HIVE_SERVICE = AmbariServices.HIVE.name();

    public static final String HDFS_SERVICE = AmbariServices.HDFS.name();

    public static final String HBASE_SERVICE = AmbariServices.HBASE.name();

    public static final String KERBEROS_SERVICE = AmbariServices.KERBEROS.name();

    public static final String RANGER_SERVICE = AmbariServices.RANGER.name();

    public static final String RANGER_KMS_SERVICE = AmbariServices.RANGER_KMS.name();

    public static final String OOZIE_SERVICE = AmbariServices.OOZIE.name();

    public static final String KNOX_SERVICE = AmbariServices.KNOX.name();

    public static final String YARN_SERVICE = AmbariServices.YARN.name();

    public static final String ZOOKEEPER_SERVICE = AmbariServices.ZOOKEEPER.name();

    public static final String ATLAS_SERVICE = AmbariServices.ATLAS.name();

    public static final String KAFKA_SERVICE = AmbariServices.KAFKA.name();

    public static final String AMBARI_INFRA_SOLR_SERVICE = AmbariServices.AMBARI_INFRA_SOLR.name();

    public static final String AMBARI_INFRA_SERVICE = AmbariServices.AMBARI_INFRA.name();

    /**
     * Configuration type names (such as "oozie-site") select one configuration block in a
     * service's current config, and the property keys are then looked up inside that block by
     * getConfigValues.
     */
    public static final String OOZIE_JDBC_URL_CONFIG = "oozie.service.JPAService.jdbc.url";

    public static final String OOZIE_BASE_URL_CONFIG = "oozie.base.url";

    public static final String OOZIE_SITE = "oozie-site";

    public static final String OOZIE_ENV = "oozie-env";

    public static final String OOZIE_DATABASE_TYPE = "oozie_database_type";

    public static final String HIVE_JDBC_URL_CONFIG = "javax.jdo.option.ConnectionURL";

    public static final String HIVE_SITE = "hive-site";

    public static final String CORE_SITE = "core-site";

    public static final String HDFS_SITE = "hdfs-site";

    public static final String HADOOP_RPC_PROTECTION = "hadoop.rpc.protection";

    public static final String NET_TOPOLOGY_SCRIPT_FILE_NAME = "net.topology.script.file.name";

    public static final String DFS_CLIENT_FAILOVER_PROXY_PROVIDER = "dfs.client.failover.proxy.provider";

    public static final String KERBEROS_ENV = "kerberos-env";

    public static final String ADMIN_SERVER_HOST = "admin_server_host";

    public static final String KDC_HOSTS = "kdc_hosts";

    public static final String MASTER_KDC = "master_kdc";

    public static final String KDC_TYPE = "kdc_type";

    public static final String REALM = "realm";

    public static final String CONTAINER_DN = "container_dn";

    public static final String KRB5_CONF = "krb5-conf";

    public static final String ADMIN_PROPERTIES = "admin-properties";

    public static final String DB_ROOT_USER = "db_root_user";

    public static final String DB_FLAVOR = "DB_FLAVOR";

    public static final String RANGER_ENV = "ranger-env";

    public static final String RANGER_ADMIN_MAX_HEAP_SIZE = "ranger_admin_max_heap_size";

    public static final String RANGER_CREATE_DB_USER = "create_db_dbuser";

    public static final String RANGER_SOLR_COLLECTION_NAME = "ranger_solr_collection_name";

    public static final String KMS_PROPERTIES = "kms-properties";

    public static final String KMS_ENV = "kms-env";

    public static final String RANGER_KMS_CREATE_DB_USER = "create_db_user";

    public static final String GATEWAY_SITE = "gateway-site";

    public static final String GATEWAY_KNOX_ADMIN_GROUPS = "gateway.knox.admin.groups";

    public static final String GATEWAY_KNOX_ADMIN_USERS = "gateway.knox.admin.users";

    public static final String IO_COMPRESSION_CODECS = "io.compression.codecs";

    public static final String ZOO_CFG = "zoo.cfg";

    public static final String ZK_DATA_DIR = "dataDir";

    public static final String ZK_CLIENT_PORT = "clientPort";

    /**
     * Shared component name used by both getAmbariInfraSolrServerHosts and getAmbariInfraHosts,
     * which differ only in the service they query.
     */
    public static final String INFRA_SOLR_COMPONENT = "INFRA_SOLR";

    public static final String APPLICATION_PROPERTIES = "application-properties";

    public static final String ATLAS_AUTHENTICATION_KEYTAB = "atlas.authentication.keytab";

    public static final String DB_NAME = "db_name";

    public static final String DB_HOST = "db_host";

    public static final String ATLAS_ENV = "atlas-env";

    public static final String METADATA_USER = "metadata_user";

    public static final String HADOOP_ENV = "hadoop-env";

    public static final String HDFS_USER = "hdfs_user";

    public static final String HDFS_USER_KEYTAB = "hdfs_user_keytab";

    public static final String HDFS_PRINCIPAL_NAME = "hdfs_principal_name";

    public static final String HBASE_ENV = "hbase-env";

    public static final String HBASE_SITE = "hbase-site";

    public static final String HBASE_USER = "hbase_user";

    public static final String HBASE_ZOOKEEPER_ZNODE_PARENT = "zookeeper.znode.parent";

    public static final String HBASE_MASTER_KEYTAB_FILE = "hbase.master.keytab.file";

    public static final String HBASE_MASTER_PRINCIPAL_NAME = "hbase.master.kerberos.principal";

    /**
     * Component names as used in the services/{service}/components/{component} and host_components
     * paths.
     */
    public static final String NAMENODE = "NAMENODE";

    public static final String JOURNALNODE = "JOURNALNODE";

    public static final String DATANODE = "DATANODE";

    public static final String DFS_NAMESERVICES = "dfs.nameservices";

    public static final String OOZIE_DB_SCHEMA_NAME = "oozie.db.schema.name";

    public static final String OOZIE_SERVICE_JPASERVICE_JDBC_USERNAME = "oozie.service.JPAService.jdbc.username";

    public static final String HIVE_ENV = "hive-env";

    public static final String HIVE_DATABASE_TYPE = "hive_database_type";

    public static final String AMBARI_HIVE_DB_SCHEMA_NAME = "ambari.hive.db.schema.name";

    public static final String JAVAX_JDO_OPTION_CONNECTION_USER_NAME = "javax.jdo.option.ConnectionUserName";

    public static final String HIVE_METASTORE_WAREHOUSE_DIR = "hive.metastore.warehouse.dir";

    public static final String HIVE_USER = "hive_user";

    public static final String HIVE_METASTORE_KERBEROS_KEYTAB_FILE = "hive.metastore.kerberos.keytab.file";

    public static final String HIVE_SERVER = "HIVE_SERVER";

    public static final String KAFKA_BROKER = "KAFKA_BROKER";

    public static final String YARN_TIMELINE_SERVER = "APP_TIMELINE_SERVER";

    /**
     * Same property keys as the HBase master keytab, principal and znode constants, but read from
     * yarn-hbase-site under the YARN service, so they resolve to the YARN-embedded HBase settings.
     */
    public static final String YARN_HBASE_SITE = "yarn-hbase-site";

    public static final String YARN_HBASE_MASTER_KEYTAB_FILE = "hbase.master.keytab.file";

    public static final String YARN_HBASE_MASTER_KERBEROS_PRINCIPAL = "hbase.master.kerberos.principal";

    public static final String YARN_ZOOKEEPER_ZNODE_PARENT = "zookeeper.znode.parent";

    public static final String REPOSITORY_VERSIONS = "repository_versions";

    public static final String RANGER_ADMIN = "RANGER_ADMIN";

    public static final String RANGER_ADMIN_SITE = "ranger-admin-site";

    public static final String RANGER_HA_SPNEGO_KERBEROS_KEYTAB = "ranger.ha.spnego.kerberos.keytab";

    public static final String OOZIE_SERVER = "OOZIE_SERVER";

    public static final String OOZIE_HA_AUTHENTICATION_KERBEROS_KEYTAB = "oozie.ha.authentication.kerberos.keytab";

    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    /**
     * Source of a JAX-RS Client for a given Ambari server; each fetch method asks it for one and
     * may throw the checked security exceptions that the callers catch.
     */
    private final RestClient restClient;

    /**
     * Read once in the constructor; only its path is used, when the cache is built.
     */
    private final ApplicationProperties.TransitionProperties.AmbariClientCacheProperties cacheProperties;

    /**
     * Not final because it can only be built after field injection of am2cmRootDir; it stays null
     * until initAmbariClientCache runs.
     */
    private AmbariClientCache ambariClientCache;

    /**
     * Constructor injection supplies the REST client and the properties; the cache settings are
     * pulled out immediately so later code does not walk the properties tree again.
     */
    public AmbariClient(RestClient restClient, ApplicationProperties applicationProperties) {
        this.restClient = restClient;
        this.cacheProperties = applicationProperties.getTransition().getAmbariClientCache();
    }

    /**
     * Runs once after injection; it resolves the cache directory and creates the response cache
     * that all cached lookups rely on.
     */
    @PostConstruct
    public void initAmbariClientCache() {
        // The substitutor expands path variables in the configured path using the root directory,
        // so a configured path relative to the AM2CM root becomes a concrete directory.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, null);
        Path cacheDir = Paths.get(pathVariableSubstitutor.replace(cacheProperties.getPath()));
        // Every cached lookup below reads and writes through this one instance, keyed by request
        // path arrays.
        ambariClientCache = new AmbariClientCache(cacheDir);
    }

    /**
     * Not cached: every call performs a GET on /clusters, returns an unordered set of names, and
     * gives an empty set when the response or its items are missing or empty.
     */
    public Set<String> getAmbariClusterNames(AmbariServer ambariServer) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);
            ClustersResponse clustersResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS)
                    .request(MediaType.TEXT_PLAIN)
                    .get(ClustersResponse.class);
            // Null response, null items and an empty item list are all treated the same way, as
            // "no clusters", rather than as an error.
            if (clustersResponse != null && clustersResponse.getItems() != null && !clustersResponse.getItems().isEmpty()) {
                return clustersResponse.getItems().stream()
                        .map(ClusterResponse::getCluster)
                        .map(Cluster::getClusterName)
                        .collect(Collectors.toSet());
            } else {
                LOGGER.warn("Invalid clusters response!! resp={}", clustersResponse);
                return Collections.emptySet();
            }
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            // Any failure, including a checked exception from building the client or a parse
            // error, is wrapped so callers only need to handle ApiException.
            throw new ApiException(e);
        }
    }

    /**
     * Returns host names of the cluster as an unordered set, served from cache when a response for
     * this host and cluster was saved before.
     */
    public Set<String> getAmbariHostNames(AmbariServer ambariServer, String clusterId) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            // The cache key starts with the Ambari server's host, so two servers with the same
            // cluster id do not share cached entries.
            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, HOSTS};
            HostsResponse hostsResponse = ambariClientCache.readResponse(HostsResponse.class, ambariServer, requestPath);
            // A null from readResponse is treated as a cache miss, which triggers the HTTP request
            // and a save under the same key.
            if (hostsResponse == null) {
                hostsResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(HOSTS)
                        .request(MediaType.TEXT_PLAIN)
                        .get(HostsResponse.class);

                // The fetched response is saved before it is checked, so the next call with this
                // key reads this stored response instead of calling the server.
                ambariClientCache.saveResponse(hostsResponse, ambariServer, requestPath);
            }

            if (hostsResponse != null && hostsResponse.getItems() != null && !hostsResponse.getItems().isEmpty()) {
                return hostsResponse.getItems().stream()
                        .map(HostResponse::getHost)
                        .map(Host::getHostName)
                        .collect(Collectors.toSet());
            } else {
                LOGGER.warn("Invalid hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            }
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting hosts from the {} server!", ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Not cached: asks the server for the cluster's stack versions, including their state, and
     * returns them as an unordered set; an empty set means the response had no items.
     */
    public Set<ClusterStackVersion> getClusterStackVersions(AmbariServer ambariServer, String clusterId) {
        try {
            ClusterStackVersionsResponse clusterStackVersionsResponse = getClusterStackVersionsResponse(ambariServer, clusterId);

            // An empty result here leads getRepositoryVersion to throw, because it needs one
            // version in state CURRENT.
            if (clusterStackVersionsResponse == null || clusterStackVersionsResponse.getItems() == null
                    || clusterStackVersionsResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid ClusterStackVersions response!! resp={}", clusterStackVersionsResponse);
                return Collections.emptySet();
            }
            return clusterStackVersionsResponse.getItems().stream()
                    .map(ClusterStackVersionResponse::getClusterStackVersion)
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster stack versions from the {} server!", ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Uses the fields query parameter to ask Ambari for the ClusterStackVersions/state field,
     * which the CURRENT filter in getRepositoryVersion reads. Checked exceptions from client
     * creation propagate to getClusterStackVersions, which wraps them.
     */
    private ClusterStackVersionsResponse getClusterStackVersionsResponse(AmbariServer ambariServer, String clusterId) throws KeyManagementException, NoSuchAlgorithmException {
        Client client = restClient.getAmbariRestClient(ambariServer);

        ClusterStackVersionsResponse clusterStackVersionsResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(STACK_VERSIONS)
                .queryParam("fields", "ClusterStackVersions/state")
                .request(MediaType.TEXT_PLAIN)
                .get(ClusterStackVersionsResponse.class);

        return clusterStackVersionsResponse;
    }

    /**
     * Finds the stack version whose state is exactly "CURRENT", then resolves its repository
     * version entry and returns that entry's version string.
     */
    public String getRepositoryVersion(AmbariServer ambariServer, String clusterId) {
        // Objects.equals is case-sensitive, so only the literal "CURRENT" matches. If several
        // match, which one comes first is not fixed, since the source is a hash-based set.
        ClusterStackVersion current = getClusterStackVersions(ambariServer, clusterId).stream()
                .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "CURRENT"))
                .findFirst()
                .orElseThrow(() -> new ApiException(String.format("Missing current ambari stack!! ambariServerId: %d, clusterId: %s", ambariServer.getId(), clusterId)));

        // The stack version's id is used as the stack segment of the path and its repository
        // version as the final segment.
        RepositoryVersionsResponse.RepositoryVersion repositoryVersion = getRepositoryVersion(ambariServer, clusterId, current.getId(), current.getRepositoryVersion());

        return repositoryVersion.getRepositoryVersion();
    }

    /**
     * Not cached. Builds
     * clusters/{id}/stack_versions/{stackId}/repository_versions/{repositoryVersionId} and returns
     * the nested RepositoryVersion object from the response.
     */
    public RepositoryVersionsResponse.RepositoryVersion getRepositoryVersion(AmbariServer ambariServer, String clusterId, String stackId, String repositoryVersionId) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            RepositoryVersionsResponse repositoryVersionsResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(STACK_VERSIONS).path(stackId).path(REPOSITORY_VERSIONS).path(repositoryVersionId)
                    .request(MediaType.TEXT_PLAIN)
                    .get(RepositoryVersionsResponse.class);

            // A null response body makes this dereference throw, and the catch below turns that
            // into an ApiException like any other failure.
            return repositoryVersionsResponse.getRepositoryVersion();
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting repository version from the {} server!", ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns the installed service names upper-cased, so callers can compare them directly with
     * the AmbariServices-derived constants; the response is cached per server host and cluster.
     */
    public Set<String> getClusterServices(AmbariServer ambariServer, String clusterId) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, SERVICES};
            ServicesResponse servicesResponse = ambariClientCache.readResponse(ServicesResponse.class, ambariServer, requestPath);

            if (servicesResponse == null) {
                servicesResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(SERVICES)
                        .request(MediaType.TEXT_PLAIN)
                        .get(ServicesResponse.class);

                ambariClientCache.saveResponse(servicesResponse, ambariServer, requestPath);
            }

            if (servicesResponse != null && servicesResponse.getItems() != null && !servicesResponse.getItems().isEmpty()) {
                // StringUtils.upperCase returns null for a null name, so a service without a name
                // adds a null element instead of throwing.
                return servicesResponse.getItems().stream()
                        .map(ServiceResponse::getService)
                        .map(Service::getServiceName)
                        .map(StringUtils::upperCase)
                        .collect(Collectors.toSet());
            } else {
                LOGGER.warn("Invalid services response!! resp={}", servicesResponse);
                return Collections.emptySet();
            }
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the installed services from the {} server!", ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Single-key convenience over getConfigValues. A missing key, an invalid response and an
     * unknown config type all yield "", so callers cannot tell these cases apart.
     */
    public String getConfigValue(AmbariServer ambariServer, String clusterId, String serviceName, String configType, String configKey) {
        // getOrDefault matters when getConfigValues returns its empty map on an invalid response;
        // otherwise every requested key is already present.
        return getConfigValues(ambariServer, clusterId, serviceName, configType, Collections.singleton(configKey)).getOrDefault(configKey, "");
    }

    /**
     * Fetches the current configuration versions of one service, picks the first configuration
     * block of the given type, and returns one entry per requested key. Keys with no match map to
     * "".
     */
    public Map<String, String> getConfigValues(AmbariServer ambariServer, String clusterId, String serviceName, String configType, Set<String> configKeys) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            // The cache key contains the service but not the config type, so one cached response
            // serves every config type of that service; config types are filtered after the read.
            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, CONFIGURATIONS, serviceName};

            ConfigsResponse configsResponse = ambariClientCache.readResponse(ConfigsResponse.class, ambariServer, requestPath);

            if (configsResponse == null) {
                // Asks for service_config_versions with is_current=true and the service name, so
                // the items are the service's current configuration versions rather than the full
                // history.
                configsResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(CONFIGURATIONS).path("service_config_versions")
                        .queryParam("is_current", true)
                        .queryParam("service_name", serviceName)
                        .request(MediaType.TEXT_PLAIN)
                        .get(ConfigsResponse.class);

                ambariClientCache.saveResponse(configsResponse, ambariServer, requestPath);
            }

            // Invalid responses give an empty map, which getConfigValue turns into "" for its key.
            if (configsResponse == null || configsResponse.getItems() == null || configsResponse.getItems().isEmpty()) {
                LOGGER.warn("Invalid configs response!! resp={}, configType={}, configKeys={}", configsResponse, configType, configKeys);
                return Collections.emptyMap();
            }
            // Flattens the configurations of all returned items and keeps only the first whose
            // type equals configType. If no block has that type, the property map is empty and
            // every requested key falls through to "".
            Map<String, String> configMap = configsResponse.getItems().stream()
                    .map(ConfigsResponse.ConfigResponse::getConfigurations)
                    .flatMap(Collection::stream)
                    .filter(ambariConfiguration -> Objects.equals(ambariConfiguration.getType(), configType))
                    .map(ConfigsResponse.AmbariConfiguration::getProperties)
                    .findFirst()
                    .orElse(Collections.emptyMap());

            // Exact key match first, otherwise the first key starting with the requested one
            return configKeys.stream()
                    .map(configKey -> {
                        // Prefix matching lets a base key find a suffixed one. For example, a
                        // request for dfs.client.failover.proxy.provider with no exact key returns
                        // the value of a key such as dfs.client.failover.proxy.provider.ns1. When
                        // several keys share the prefix, the first in the map's iteration order
                        // wins.
                        String configValue = configMap.entrySet().stream()
                                .filter(entry -> Objects.equals(entry.getKey(), configKey))
                                .findFirst()
                                .map(Map.Entry::getValue)
                                .orElseGet(() -> configMap.entrySet().stream()
                                        .filter(entry -> entry.getKey().startsWith(configKey))
                                        .findFirst()
                                        .map(Map.Entry::getValue)
                                        .orElse(""));
                        // Because configKeys is a set, toMap never sees the same key twice.
                        return Pair.of(configKey, configValue);
                    })
                    .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the installed services from the {} server!", ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns the Hive metastore connection URL from hive-site, or "" when it is not configured.
     */
    public String getHiveJdbcUrl(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_SITE, HIVE_JDBC_URL_CONFIG);
    }

    public String getOozieJdbcUrl(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_SITE, OOZIE_JDBC_URL_CONFIG);
    }

    /**
     * Reads hadoop.rpc.protection from core-site under the HDFS service, since core-site is
     * fetched as part of the HDFS service's configuration.
     */
    public String getHadoopRpcProtection(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, CORE_SITE, HADOOP_RPC_PROTECTION);
    }

    /**
     * A config getter that falls back on prefix matching, like all the others, when the exact key
     * is absent.
     */
    public String getNetTopologyScriptFileName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, CORE_SITE, NET_TOPOLOGY_SCRIPT_FILE_NAME);

    }

    /**
     * The exact key is usually absent here because the property is suffixed per nameservice, so
     * the prefix fallback in getConfigValues supplies the value of the first suffixed key found.
     */
    public String getDfsClientFailoverProxyProvider(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, DFS_CLIENT_FAILOVER_PROXY_PROVIDER);

    }

    /**
     * One request resolves all four kerberos-env keys; the result always holds all four, with ""
     * for any that are missing, unless the response was invalid, in which case the map is empty.
     */
    public Map<String, String> getKerberosProperties(AmbariServer ambariServer, String clusterId) {
        return getConfigValues(ambariServer, clusterId, KERBEROS_SERVICE, KERBEROS_ENV,
                new HashSet<>(Arrays.asList(ADMIN_SERVER_HOST, KDC_TYPE, REALM, CONTAINER_DN)));
    }

    /**
     * Builds an ordered, duplicate-free host list with the master KDC first, followed by the
     * comma-separated kdc_hosts entries.
     */
    public Set<String> getKDCHosts(AmbariServer ambariServer, String clusterId) {
        var kdcConfigs = getConfigValues(ambariServer, clusterId, KERBEROS_SERVICE, KERBEROS_ENV,
                new HashSet<>(Arrays.asList(MASTER_KDC, KDC_HOSTS)));
        // When the map is empty, get(MASTER_KDC) is null and Stream.of yields a single null, which
        // isNotBlank drops along with empty split pieces. For example, master_kdc "kdc1" and
        // kdc_hosts "kdc1,kdc2" give [kdc1, kdc2]. Pieces are not trimmed, so " kdc2" and "kdc2"
        // count as different hosts.
        return Stream.concat(Stream.of(kdcConfigs.get(MASTER_KDC)),
                        Arrays.stream(kdcConfigs.getOrDefault(KDC_HOSTS, "").split(",")))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Ranger and Ranger KMS getters share key names such as db_root_user, DB_FLAVOR, db_host and
     * db_name, but read them from different config types under different services.
     */
    public String getRangerDBAUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, ADMIN_PROPERTIES, DB_ROOT_USER);
    }

    public String getRangerKmsDBAUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_KMS_SERVICE, KMS_PROPERTIES, DB_ROOT_USER);
    }

    public String getRangerAdminMaxHeapSize(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, RANGER_ENV, RANGER_ADMIN_MAX_HEAP_SIZE);
    }

    public String getRangerCreateDbUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, RANGER_ENV, RANGER_CREATE_DB_USER);
    }

    public String getRangerSolrCollectionName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, RANGER_ENV, RANGER_SOLR_COLLECTION_NAME);
    }

    public String getRangerKmsCreateDbUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_KMS_SERVICE, KMS_ENV, RANGER_KMS_CREATE_DB_USER);
    }

    public String getRangerDbFlavor(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, ADMIN_PROPERTIES, DB_FLAVOR);

    }

    public String getRangerKmsDbFlavor(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_KMS_SERVICE, KMS_PROPERTIES, DB_FLAVOR);

    }

    public String getRangerDbHost(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, ADMIN_PROPERTIES, DB_HOST);
    }

    public String getRangerKmsDbHost(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_KMS_SERVICE, KMS_PROPERTIES, DB_HOST);
    }

    public String getRangerDbName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, ADMIN_PROPERTIES, DB_NAME);
    }

    public String getRangerKmsDbName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_KMS_SERVICE, KMS_PROPERTIES, DB_NAME);
    }

    public String getRangerHAKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, RANGER_SERVICE, RANGER_ADMIN_SITE, RANGER_HA_SPNEGO_KERBEROS_KEYTAB);
    }

    /**
     * Returns the hosts running RANGER_ADMIN in the order given by the component response, or an
     * empty list when the component has no hosts.
     */
    public List<String> getRangerAdminHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = RANGER_SERVICE;
        String componentName = RANGER_ADMIN;
        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Derives the Oozie database host from its JDBC URL, since only the URL is read from
     * oozie-site here.
     */
    public String getOozieDbHost(AmbariServer ambariServer, String clusterId) {
        var jdbcUrl = getOozieJdbcUrl(ambariServer, clusterId);
        // An unset URL comes back as "", which cannot match, so the method throws instead of
        // returning an empty host.
        var match = HOST_FROM_JDBC_URL_PATTERN.matcher(jdbcUrl);
        // find() is used, but the pattern's ^ anchor still forces the match to start at the
        // beginning of the URL.
        if (match.find()) {
            return match.group(1);
        } else {
            throw new ApiException("Unable to extract OOZIE DB hostname from it's JDBC url.");
        }
    }

    /**
     * Queries each NameNode host's metrics and returns the first host whose HA state is "active",
     * case-insensitively. Returns "" when no NameNode hosts are known.
     */
    public String getActiveNameNodeHost(AmbariServer ambariServer, String clusterId) {
        String serviceName = HDFS_SERVICE;
        String componentName = NAMENODE;
        ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(ambariServer, clusterId, serviceName, componentName);

        // An empty component listing returns "" here, while the fallback below throws when
        // getNameNodeHosts finds nothing. Which outcome a caller sees depends on where the missing
        // data shows up.
        if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
            LOGGER.warn("Service {} component {} does not exist on any host!", serviceName, componentName);
            return "";
        }

        // Falls back to the first NameNode host when no host reports the active HA state
        return serviceComponentInfoResp.getHostComponents().stream()
                .filter(hostComponent -> {
                    // The stream is lazy, so hosts are queried one at a time and querying stops at
                    // the first active NameNode.
                    String hostName = hostComponent.getHostRole().getHostName();
                    // The per-host metrics are cached like other responses, so a cached HA state
                    // is reused instead of being fetched again.
                    NameNodeInfoResponse nameNodeInfoResponse = getHostComponentInfo(NameNodeInfoResponse.class, ambariServer, clusterId, componentName, hostName);

                    // A host whose response lacks any level of metrics.dfs.FSNamesystem is logged
                    // and treated as not active, rather than failing the whole lookup.
                    if (nameNodeInfoResponse == null || nameNodeInfoResponse.getMetrics() == null || nameNodeInfoResponse.getMetrics().getDfs() == null || nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem() == null) {
                        LOGGER.warn("Invalid namenode response received from host {} !!! resp={}", hostName, nameNodeInfoResponse);
                        return false;
                    } else {
                        // equalsIgnoreCase returns false for a null HA state, so a host reporting
                        // no state is skipped.
                        return StringUtils.equalsIgnoreCase(nameNodeInfoResponse.getMetrics().getDfs().getFsNamesystem().getHaState(), "active");
                    }
                })
                .map(ServiceComponentInfoResponse.HostComponent::getHostRole)
                .map(HostRole::getHostName)
                .findFirst()
                .orElseGet(() -> getNameNodeHosts(ambariServer, clusterId).stream().findFirst().orElseThrow(NameNodeNotFoundException::new));

    }

    /**
     * Returns the component's description including its host_components list, or null if both the
     * cache and the server yield nothing; callers must null-check.
     */
    public ServiceComponentInfoResponse getServiceComponentInfo(AmbariServer ambariServer, String clusterId, String serviceName, String componentName) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            // The key covers service and component, so each component's host list is cached
            // separately.
            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, SERVICES, serviceName, COMPONENTS, componentName};
            ServiceComponentInfoResponse serviceComponentInfoResponse = ambariClientCache.readResponse(ServiceComponentInfoResponse.class, ambariServer, requestPath);

            // Same read-through pattern as the other cached lookups: fetch and save only on a null
            // cache read.
            if (serviceComponentInfoResponse == null) {
                serviceComponentInfoResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path(COMPONENTS).path(componentName)
                        .request(MediaType.TEXT_PLAIN)
                        .get(ServiceComponentInfoResponse.class);

                ambariClientCache.saveResponse(serviceComponentInfoResponse, ambariServer, requestPath);
            }

            return serviceComponentInfoResponse;
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the service {} component {} details from the {} server!", serviceName, componentName, ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Generic so one method can fetch any HostComponentInfoResponse subtype, for example
     * NameNodeInfoResponse with its metrics, for a single component on a single host.
     */
    private <T extends HostComponentInfoResponse> T getHostComponentInfo(Class<T> hostComponentInfoResponseClazz, AmbariServer ambariServer, String clusterId, String componentName, String hostname) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, HOSTS, hostname, HOST_COMPONENTS, componentName};

            // The cache read deserializes into the requested subtype, so the same key read with a
            // different class could yield a differently shaped object.
            HostComponentInfoResponse hostComponentInfo = ambariClientCache.readResponse(hostComponentInfoResponseClazz, ambariServer, requestPath);

            if (hostComponentInfo == null) {
                hostComponentInfo = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(HOSTS).path(hostname).path(HOST_COMPONENTS).path(componentName)
                        .request(MediaType.TEXT_PLAIN)
                        .get(hostComponentInfoResponseClazz);

                ambariClientCache.saveResponse(hostComponentInfo, ambariServer, requestPath);
            }

            // Unchecked cast: both the cache read and the GET use the requested class, so the
            // object has type T.
            return (T) hostComponentInfo;
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the component {} details on host {} from the {} server!", componentName, hostname, ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    public String getOozieDbType(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_ENV, OOZIE_DATABASE_TYPE);
    }

    public String getOozieBaseUrl(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_SITE, OOZIE_BASE_URL_CONFIG);
    }

    public String getOozieDbName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_SITE, OOZIE_DB_SCHEMA_NAME);
    }

    public String getOozieDbRootUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_SITE, OOZIE_SERVICE_JPASERVICE_JDBC_USERNAME);
    }

    /**
     * The component name is a literal here rather than a constant; the lookup otherwise matches
     * the other host getters.
     */
    public List<String> getHBaseMasterHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HBASE_SERVICE;
        String componentName = "HBASE_MASTER";
        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Shared by every *Hosts getter. It maps each host_component to its host name in response
     * order and keeps duplicates, returning an empty list on a missing or empty response.
     */
    private List<String> getServiceComponentHosts(AmbariServer ambariServer, String clusterId, String serviceName, String componentName) {
        ServiceComponentInfoResponse serviceComponentInfoResp = getServiceComponentInfo(ambariServer, clusterId, serviceName, componentName);
        // Absence is logged and returned as an empty list rather than thrown, so callers treat
        // "component not installed" and "no hosts" the same way.
        if (serviceComponentInfoResp == null || serviceComponentInfoResp.getHostComponents() == null || serviceComponentInfoResp.getHostComponents().isEmpty()) {
            LOGGER.warn("Service {} component {} does not exist on any host!", serviceName, componentName);
            return Collections.emptyList();
        }

        // A host_component entry without a host role would make getHostRole()... getHostName fail,
        // and that failure is not caught here.
        return serviceComponentInfoResp.getHostComponents().stream()
                .map(ServiceComponentInfoResponse.HostComponent::getHostRole)
                .map(HostRole::getHostName)
                .collect(Collectors.toList());
    }

    /**
     * The value is returned exactly as stored in gateway-site; no splitting into individual groups
     * happens here.
     */
    public String getKnoxGatewayAdminGroups(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, KNOX_SERVICE, GATEWAY_SITE, GATEWAY_KNOX_ADMIN_GROUPS);
    }

    public String getKnoxGatewayAdminUsers(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, KNOX_SERVICE, GATEWAY_SITE, GATEWAY_KNOX_ADMIN_USERS);
    }

    public String getIoCompressionCodecs(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, CORE_SITE, IO_COMPRESSION_CODECS);
    }

    /**
     * Trailing slashes are stripped first, so a server URL given with or without a final "/"
     * yields the same API root.
     */
    private String getApiUrl(String serverUrl) {
        return String.format(API_URL, UrlUtils.getServerUrlWithoutEndSlash(serverUrl));
    }

    /**
     * The ZooKeeper hosts pair with getZookeeperClientPort and getZookeeperDataDir, which read
     * zoo.cfg under the same service.
     */
    public List<String> getZookeeperServerHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = ZOOKEEPER_SERVICE;
        String componentName = "ZOOKEEPER_SERVER";

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public String getZookeeperDataDir(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, ZOOKEEPER_SERVICE, ZOO_CFG, ZK_DATA_DIR);
    }

    public String getZookeeperClientPort(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, ZOOKEEPER_SERVICE, ZOO_CFG, ZK_CLIENT_PORT);
    }

    public List<String> getAtlasServerHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = ATLAS_SERVICE;
        String componentName = "ATLAS_SERVER";

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public List<String> getOozieServerHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = OOZIE_SERVICE;
        String componentName = OOZIE_SERVER;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public String getAtlasServiceKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, ATLAS_SERVICE, APPLICATION_PROPERTIES, ATLAS_AUTHENTICATION_KEYTAB);
    }

    public String getAtlasServiceUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, ATLAS_SERVICE, ATLAS_ENV, METADATA_USER);
    }

    public List<String> getAmbariInfraSolrServerHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = AMBARI_INFRA_SOLR_SERVICE;
        String componentName = INFRA_SOLR_COMPONENT;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Same component and config keys as the AMBARI_INFRA_SOLR variants, but looked up under the
     * AMBARI_INFRA service name. Only the variant matching the installed service will find
     * anything.
     */
    public List<String> getAmbariInfraHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = AMBARI_INFRA_SERVICE;
        String componentName = INFRA_SOLR_COMPONENT;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Config type and key are literals here; an absent infra-solr-env block yields "".
     */
    public String getAmbariInfraSolrZNode(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, AMBARI_INFRA_SOLR_SERVICE, "infra-solr-env", "infra_solr_znode");
    }

    public String getAmbariInfraZNode(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, AMBARI_INFRA_SERVICE, "infra-solr-env", "infra_solr_znode");
    }

    /**
     * The HDFS user, keytab and principal come from hadoop-env, while the NameNode and DataNode
     * keytabs and principals further down come from hdfs-site.
     */
    public String getHdfsServiceUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HADOOP_ENV, HDFS_USER);
    }

    public String getHdfsServiceUserKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HADOOP_ENV, HDFS_USER_KEYTAB);
    }

    public String getHdfsServiceUserPrincipal(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HADOOP_ENV, HDFS_PRINCIPAL_NAME);
    }

    public String getHbaseMasterKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HBASE_SERVICE, HBASE_SITE, HBASE_MASTER_KEYTAB_FILE);
    }

    public String getHbaseMasterPrincipal(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HBASE_SERVICE, HBASE_SITE, HBASE_MASTER_PRINCIPAL_NAME);
    }

    public String getHbaseMasterUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HBASE_SERVICE, HBASE_ENV, HBASE_USER);
    }

    public String getHbaseSiteZookeeperZnodeParent(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HBASE_SERVICE, HBASE_SITE, HBASE_ZOOKEEPER_ZNODE_PARENT);
    }

    /**
     * Collects the hosts of every HDFS component into one duplicate-free, unordered collection.
     */
    public Collection<String> getAllHdfsHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HDFS_SERVICE;
        ServiceComponentsResponse serviceComponents = getServiceComponents(ambariServer, clusterId, serviceName);

        // CollectionUtils.isEmpty covers both a null and an empty component list.
        if (serviceComponents != null && !CollectionUtils.isEmpty(serviceComponents.getServiceComponents())) {
            // Costs one component lookup per HDFS component in addition to the components listing,
            // each going through the cache first. Components without hosts add nothing to the set.
            return serviceComponents.getServiceComponents().stream()
                    .map(ServiceComponentsResponse.ServiceComponent::getServiceComponentInfo)
                    .map(ServiceComponentsResponse.ServiceComponentInfo::getComponentName)
                    .map(componentName -> getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        } else {
            LOGGER.warn("Service {} does not exist on any host!", serviceName);
            // The empty case returns a list while the normal case returns a set, so callers should
            // rely only on the Collection interface.
            return Collections.emptyList();
        }
    }

    /**
     * Lists the components of a service, cached per server host, cluster and service; it may
     * return null, which getAllHdfsHosts checks.
     */
    public ServiceComponentsResponse getServiceComponents(AmbariServer ambariServer, String clusterId, String serviceName) {
        try {
            Client client = restClient.getAmbariRestClient(ambariServer);

            // This key is a prefix of the per-component key used by getServiceComponentInfo; both
            // are separate entries because their lengths differ.
            String[] requestPath = {ambariServer.getHost(), CLUSTERS, clusterId, SERVICES, serviceName, COMPONENTS};
            ServiceComponentsResponse serviceComponentsResponse = ambariClientCache.readResponse(ServiceComponentsResponse.class, ambariServer, requestPath);
            if (serviceComponentsResponse == null) {
                serviceComponentsResponse = client.target(getApiUrl(ambariServer.getServerUrl())).path(CLUSTERS).path(clusterId).path(SERVICES).path(serviceName).path(COMPONENTS)
                        .request(MediaType.TEXT_PLAIN)
                        .get(ServiceComponentsResponse.class);
                ambariClientCache.saveResponse(serviceComponentsResponse, ambariServer, requestPath);
            }

            return serviceComponentsResponse;
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the service {} components from the {} server!", serviceName, ambariServer.getServerUrl(), e);
            throw new ApiException(e);
        }
    }

    /**
     * Also used as the fallback source in getActiveNameNodeHost when no host reports an active
     * state.
     */
    public List<String> getNameNodeHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HDFS_SERVICE;
        String componentName = NAMENODE;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public List<String> getJournalNodeHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HDFS_SERVICE;
        String componentName = JOURNALNODE;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public List<String> getDataNodeHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HDFS_SERVICE;
        String componentName = DATANODE;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Returns true if any nameservice listed in dfs.nameservices has a non-blank
     * dfs.ha.namenodes.<id> value.
     */
    public boolean isHdfsHA(AmbariServer ambariServer, String clusterId) {
        // Each nameservice id triggers a getConfigValue call, served from the cached HDFS
        // configuration after the first. With an empty dfs.nameservices, the split gives one empty
        // id and the key "dfs.ha.namenodes.". By the prefix rule that key matches any
        // dfs.ha.namenodes.* entry. For id "ns1", a key such as dfs.ha.namenodes.ns10 can also
        // match when dfs.ha.namenodes.ns1 is absent.
        return Arrays.stream(this.getHdfsNameserviceId(ambariServer, clusterId).split(","))
                .map(nameserviceId -> getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, String.format("dfs.ha.namenodes.%s", nameserviceId)))
                .anyMatch(StringUtils::isNotBlank);
    }

    /**
     * Returns the raw dfs.nameservices value, which may list several ids separated by commas, as
     * isHdfsHA assumes.
     */
    public String getHdfsNameserviceId(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, DFS_NAMESERVICES);
    }

    /**
     * The directory keys below are literals passed straight to getConfigValue, so they follow the
     * same exact-then-prefix matching.
     */
    public String getHdfsNamenodeDir(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.namenode.name.dir");
    }

    public String getHdfsJournalnodeEditDir(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.journalnode.edits.dir");
    }

    public String getHdfsNNKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.namenode.keytab.file");
    }

    public String getHdfsNNPrincipal(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.namenode.kerberos.principal");
    }

    public String getHdfsDNKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.datanode.keytab.file");
    }

    public String getHdfsDNPrincipal(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HDFS_SITE, "dfs.datanode.kerberos.principal");
    }

    public String getHdfsLogDirPrefix(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HDFS_SERVICE, HADOOP_ENV, "hdfs_log_dir_prefix");
    }

    /**
     * The Hive getters mix hive-env and hive-site; the database type, service user and keytab each
     * come from the type named in their call.
     */
    public String getHiveDbFlavor(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_ENV, HIVE_DATABASE_TYPE);
    }

    public String getHiveDbName(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_SITE, AMBARI_HIVE_DB_SCHEMA_NAME);
    }

    public String getHiveDbRootUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_SITE, JAVAX_JDO_OPTION_CONNECTION_USER_NAME);
    }

    public String getHiveMetastoreWarehouseDir(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_SITE, HIVE_METASTORE_WAREHOUSE_DIR);
    }

    public String getHiveServiceUser(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_ENV, HIVE_USER);
    }

    public String getHiveServiceUserKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, HIVE_SERVICE, HIVE_SITE, HIVE_METASTORE_KERBEROS_KEYTAB_FILE);
    }

    /**
     * Returns the HIVE_SERVER hosts in response order.
     */
    public List<String> getHiveServerHosts(AmbariServer ambariServer, String clusterId) {
        String serviceName = HIVE_SERVICE;
        String componentName = HIVE_SERVER;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    public List<String> getKafkaBrokerHosts(AmbariServer ambariServer, String clusterId) {
        final String serviceName = KAFKA_SERVICE;
        final String componentName = KAFKA_BROKER;

        return getServiceComponentHosts(ambariServer, clusterId, serviceName, componentName);
    }

    /**
     * Reads the APP_TIMELINE_SERVER component under YARN through the shared host lookup.
     */
    public List<String> getYarnTimeLineHosts(AmbariServer ambariServer, String clusterId) {
        return getServiceComponentHosts(ambariServer, clusterId, YARN_SERVICE, YARN_TIMELINE_SERVER);
    }

    public String getOozieHAKeytab(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, OOZIE_SERVICE, OOZIE_SITE, OOZIE_HA_AUTHENTICATION_KERBEROS_KEYTAB);
    }

    /**
     * yarn-hbase-site is read under the YARN service, so these values are independent of the
     * standalone HBase service's hbase-site.
     */
    public String getYarnHbaseMasterKeytabFile(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, YARN_SERVICE, YARN_HBASE_SITE, YARN_HBASE_MASTER_KEYTAB_FILE);
    }

    public String getYarnHbaseMasterKerberosPrincipal(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, YARN_SERVICE, YARN_HBASE_SITE, YARN_HBASE_MASTER_KERBEROS_PRINCIPAL);
    }

    /**
     * Like all config getters here, returns "" when yarn-hbase-site is missing or lacks the key
     * and no other key starts with it.
     */
    public String getYarnZookeeperZnodeParent(AmbariServer ambariServer, String clusterId) {
        return getConfigValue(ambariServer, clusterId, YARN_SERVICE, YARN_HBASE_SITE, YARN_ZOOKEEPER_ZNODE_PARENT);
    }
}
