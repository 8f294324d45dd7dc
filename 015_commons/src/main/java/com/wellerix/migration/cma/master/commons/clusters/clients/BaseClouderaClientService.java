/*
 * Implements the cluster client contract for clusters run by Cloudera Manager, turning each call
 * into requests on one CmClient against a basic-auth REST target built from the Server with
 * create(server). Lookups keyed by service type first resolve the cluster's service name through
 * findServiceNameByType, then read configs, roles or hosts for that name. Several lookups absorb a
 * missing service by logging and returning a default, an empty map or null instead of throwing.
 * Subclasses choose the CmClient and supply getCurrentVersion and the supported cluster ids.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import static com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory.create;
import static com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils.findServiceNameByType;
import static com.wellerix.migration.cma.master.commons.utils.ConfigUtils.getServiceRoleConfigMap;
import static com.wellerix.migration.cma.master.commons.utils.ConfigUtils.parseConfigPath;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.master.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.master.commons.sources.ServiceAndRoleDescriptorParseException;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Property;

import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseClouderaClientService implements DefaultClusterClientService {
  private static final Logger LOGGER = LoggerFactory.getLogger(BaseClouderaClientService.class);

  private static final String DEFAULT_HBASE_ROOTDIR = "/hbase";
  private static final String DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR = "/user/hive/warehouse";
  /**
   * Marker value that getHiveMetastoreDatabasePassword swaps for the empty default so it is never
   * returned as a password.
   */
  private static final String REDACTED_HIVE_METASTORE_DATABASE_PASSWORD = "REDACTED";
  private static final String DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD = "";
  /**
   * Public fallback that getSparkHistoryMaxAge returns when any step of its lookup fails.
   */
  public static final String DEFAULT_SPARK_HISTORY_MAX_AGE = "7";

  /**
   * Single client behind every request; set once at construction and never replaced.
   */
  private final CmClient cmClient;

  protected BaseClouderaClientService(CmClient cmClient) {
    this.cmClient = cmClient;
  }

  @Override
  public Set<ClusterName> getClusterNames(Server server) {
    // Collecting into a Set drops any duplicate names in the client's list.
    return cmClient
        .getClusterNames(create(server))
        .stream()
        .collect(Collectors.toSet());
  }

  @Override
  public Set<String> getClusterHostNames(Server server, String clusterId) {
    // Same request as getHostNames further down.
    return cmClient.getHostNames(create(server), clusterId);
  }

  @Override
  public String getSourceVersion(Server server, String clusterId) {
    // Delegates to getCurrentVersion, which this class leaves to subclasses, so the value is
    // whatever each subclass fixes rather than something read from the server.
    return getCurrentVersion(server, clusterId);
  }

  @Override
  public String getRuntimeVersion(Server server, String clusterId) {
    return cmClient.getClouderaRuntimeVersion(create(server), clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
    return cmClient
        .getClusterServices(create(server), clusterId)
        .stream()
        .map(service -> ClusterServiceInfo.builder()
            .name(service.getName())
            .type(service.getType())
            .link(service.getLink())
            .build())
        .collect(Collectors.toSet());
  }

  @Override
  public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceType, String componentName) {
    // Callers pass a service type, so it is turned into this cluster's service name before the
    // host lookup.
    String serviceName = findServiceNameByType(server, clusterId, serviceType);
    return cmClient.getServiceComponentHosts(create(server), clusterId, serviceName, componentName);
  }

  @Override
  public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
    // The key is a config path plus one property name, split at the last '::'; e.g. 'A::B::name'
    // gives path 'A::B' and property 'name'. A key with no '::' makes lastIndexOf return -1, and
    // the substring call then throws.
    String separator = "::";
    int lastIndexOfSeparator = configPathKey.lastIndexOf(separator);
    String safetyValveConfigPath = configPathKey.substring(0, configPathKey.lastIndexOf(separator));
    String safetyValveConfigValueName = configPathKey.substring(lastIndexOfSeparator + separator.length());

    // The config value at that path holds an XML block of properties, which is parsed below.
    String safetyValveContents = (String) this.getConfigValue(server, clusterId, safetyValveConfigPath);
    try {

      // A parsed document with no property list becomes an empty Optional, so the result is empty
      // rather than an error.
      Optional<List<Property>> parsedSafetyValveProperties = Optional
          .ofNullable(cmClient.parseSafetyValveXmlValue(safetyValveContents)
          .getProperty());

      // Only the first property with a matching name is returned; later ones with the same name
      // are ignored.
      return parsedSafetyValveProperties.flatMap(properties -> properties.stream()
          .filter(property -> safetyValveConfigValueName.equals(property.getName()))
          .map(Property::getValue)
          .findFirst());

    } catch (JAXBException e) {
      // Parse failures surface as ApiException carrying the raw contents in the message.
      throw new ApiException("Error during parsing safety valve: %s".formatted(safetyValveContents), e);
    }
  }

  /**
   * @param server        server
   * @param clusterId     cluster id
   * @param configPathKey next key is optional
   *                      the rest is mandatory
   *                      <pre>[service_type]::[role_type]::[parameter_name]</pre>
   * @return value
   */
  @Override
  public Object getConfigValue(Server server, String clusterId, String configPathKey) {
    // Paths of more than three parts are rejected before any request is made.
    String[] configPath = parseConfigPath(configPathKey);
    if (configPath.length > 3) {
      throw new ConfigPathParseException(configPathKey, 3);
    }

    try {
      String serviceName = findServiceNameByType(server, clusterId, configPath[0]);
      // Stays null for paths of fewer than three parts, so the value is read for the service
      // rather than for one of its roles.
      String roleName = null;
      if (configPath.length == 3) {
        // The middle part is a role type; the first role of that type gives the role name the
        // config request needs. No role of that type is an ApiException, not null.
        roleName = cmClient.getServiceRoles(create(server), clusterId, serviceName).stream()
            .filter(role -> Objects.equals(role.getType(), configPath[1]))
            .findFirst()
            .map(RolesResponse.Role::getName)
            .orElseThrow(() -> new ApiException("ServiceRole not found with type %s".formatted(configPath[1])));
      }
      // The last part is always the property name; for 'SVC::ROLE::key' it is 'key'.
      String configKey = configPath[configPath.length - 1];
      return cmClient.getConfigValue(create(server), clusterId, serviceName, roleName, configKey, null);

    } catch (SourceServiceNotFoundException e) {
      // A missing service is not treated as an error here: the caller gets null and a warning is
      // logged.
      LOGGER.warn("Service of type {} could not be found in cluster {} on server {}",
          configPath[0], clusterId, server.getServerUrl());
      return null;
    }
  }

  @Override
  public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
    // Keys are grouped by service and then role, so each role's configs come back in one request
    // instead of one request per key.
    Map<String, Map<String, List<String>>> configPaths = getServiceRoleConfigMap(configPathKeys);

    Map<String, Object> results = new HashMap<>();

    // Only SourceServiceNotFoundException is absorbed, and per service: it skips the remaining
    // roles of that service, but later services are still read.
    configPaths.forEach((serviceName, values) -> {
      try {
        values.forEach((roleName, configNames) -> {
          Map<String, Object> configValues = cmClient.getConfigValues(create(server), clusterId, serviceName, roleName, configNames);
          // Every role's values share one map, so a name returned for two roles keeps whichever
          // was merged last, and HashMap iteration order decides which that is.
          results.putAll(configValues);
        });
      } catch (SourceServiceNotFoundException e) {
        LOGGER.warn("Service of name {} could not be found in cluster {} on server {}",
            serviceName, clusterId, server.getServerUrl());
      }
    });
    return results;
  }

  @Override
  public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
    // The descriptor must be exactly 'serviceType::roleType'; any other part count throws before
    // the server is contacted.
    String[] serviceAndRoleType = serviceAndRoleDescriptor.split("::");
    if (serviceAndRoleType.length != 2) {
      throw new ServiceAndRoleDescriptorParseException();
    }
    String serviceName = findServiceNameByType(server, clusterId, serviceAndRoleType[0]);
    String roleType = serviceAndRoleType[1];
    // One hostname per matching role, so a host with two roles of that type appears twice; an
    // unknown role type yields an empty list.
    return cmClient.getServiceRoles(create(server), clusterId, serviceName)
        .stream()
        .filter(role -> Objects.equals(role.getType(), roleType))
        .map(RolesResponse.Role::getHostReference)
        .map(RolesResponse.HostReference::getHostname)
        .toList();
  }

  @Override
  public String getServerRuntimeVersion(Server server) {
    return cmClient.getCmVersion(create(server));
  }

  @Override
  public Boolean isClusterKerberized(Server server, String clusterId) {
    return cmClient.getKerberosInfo(create(server), clusterId).isKerberized();
  }

  @Override
  public String getHiveWarehouseDir(Server server, String clusterId) {
    try {
      String serviceName = findServiceNameByType(server, clusterId, "HIVE");
      // The same default is passed to the client and returned when the cluster has no Hive
      // service, so both paths give one fallback.
      return (String) cmClient.getServiceConfigValue(create(server), clusterId, serviceName, "hive_warehouse_directory", DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR);
    } catch (SourceServiceNotFoundException e) {
      LOGGER.error("Unable to find Hive warehouse directory for cluster {} ", clusterId, e);
      return DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR;
    }
  }

  @Override
  public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
    try {
      String serviceName = findServiceNameByType(server, clusterId, "HIVE");
      String apiPasswordValue = (String) cmClient.getServiceConfigValue(create(server), clusterId, serviceName, "hive_metastore_database_password", DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD);

      // A value equal to the redaction marker is replaced by the empty default.
      if (apiPasswordValue.equals(REDACTED_HIVE_METASTORE_DATABASE_PASSWORD)) {
        apiPasswordValue = DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD;
      }

      return apiPasswordValue;
    } catch (SourceServiceNotFoundException e) {
      LOGGER.error("Unable to find Hive metastore database password for cluster {} ", clusterId, e);
      // Unlike the directory lookups, a missing Hive service gives null here, not a default.
      return null;
    }
  }

  @Override
  public String getHBaseRootDir(Server server, String clusterId) {
    try {
      String serviceName = findServiceNameByType(server, clusterId, "HBASE");
      return (String) cmClient.getServiceConfigValue(create(server), clusterId, serviceName, "hdfs_rootdir", DEFAULT_HBASE_ROOTDIR);
    } catch (SourceServiceNotFoundException e) {
      LOGGER.error("Unable to find HBase root directory for cluster {}", clusterId, e);
      // A missing HBase service falls back to '/hbase'.
      return DEFAULT_HBASE_ROOTDIR;
    }
  }

  @Override
  public String getClusterStatus(Server server, String clusterId) {
    return cmClient.getClusterStatus(create(server), clusterId);
  }

  @Override
  public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
    String runtimeVersion = cmClient.getClouderaRuntimeVersion(create(server), clusterId);
    // Checks run on a lowercased copy in the order cdh6, cdh5, cdh7, so 'CDH5' in any case matches
    // the second; a version with none of the three yields null.
    if (runtimeVersion.toLowerCase().contains("cdh6")) {
      return ClusterTypeId.CDH6;
    } else if (runtimeVersion.toLowerCase().contains("cdh5")) {
      return ClusterTypeId.CDH5;
    } else if (runtimeVersion.toLowerCase().contains("cdh7")) {
      return ClusterTypeId.CDP_PVC_BASE;
    }
    return null;
  }

  @Override
  public String getClusterManagerLink(Server server, String clusterId) {
    return cmClient.getClusterManagerLink(create(server), clusterId);
  }

  @Override
  public List<String> getKerberosPrincipals(Server server) {
    return cmClient.getKerberosPrincipals(create(server));
  }

  @Override
  public InputStream getKeytab(Server server, List<String> principals) {
    return cmClient.getKeytab(create(server), principals);
  }

  @Override
  public InputStream getKrb5Conf(Server server) {
    return cmClient.getKrb5Conf(create(server));
  }

  @Override
  public String getKerberosRealm(Server server, String clusterId) {
    return cmClient.getKerberosInfo(create(server), clusterId).getKerberosRealm();
  }

  @Override
  public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
    return cmClient.getServiceClientConfig(create(server), clusterId, serviceName);
  }

  @Override
  public boolean getIsTlsEnabled(Server server, String clusterId) {
    return cmClient.getIsTlsEnabled(create(server), clusterId);
  }

  @Override
  public String getTrustStorePassword(Server server) {
    return cmClient.getTrustStorePassword(create(server));
  }

  @Override
  public InputStream getTrustStore(Server server) {
    return cmClient.getTrustStore(create(server));
  }

  @Override
  public String getApiVersion(Server server) {
    // A non-blank API version already stored on the server wins and no request is made; a blank or
    // null one is fetched from Cloudera Manager.
    if (StringUtils.isNotBlank(server.getApiVersion())) {
      return server.getApiVersion();
    }
    return cmClient.getApiVersion(create(server));
  }

  @Override
  public Set<String> getHostNames(Server server, String clusterId) {
    return cmClient.getHostNames(create(server), clusterId);
  }

  @Override
  public Set<HostInfo> getHosts(Server server, String clusterId) {
    return cmClient.getHosts(create(server), clusterId);
  }

  @Override
  public Long getClusterCreationDateTime(Server server, String clusterId) {
    return cmClient.getClusterCreationDateTime(create(server), clusterId);
  }

  @Override
  public Map<String, String> getEndpoints(Server server, String clusterId) {
    return cmClient.getEndpoints(create(server), clusterId);
  }

  @Override
  public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
    try {
      String sparkServiceName = SourceServiceUtils.findServiceNameByType(server, clusterId, serviceType);
      return cmClient.getSparkHistoryMaxAge(create(server), clusterId, sparkServiceName, roleType);
    } catch (Exception e) {
      LOGGER.error("Unable to Spark History max age for cluster {} ", clusterId, e);
      return DEFAULT_SPARK_HISTORY_MAX_AGE;
    }
  }

  @Override
  public String getZookeeperQuorum(Server server, String clusterId) {
    try {
      // Built once and reused for every request below.
      BasicAuthRestServer restServer = create(server);

      String serviceName = findServiceNameByType(server, clusterId, "ZOOKEEPER");
      // Only a value equal to 'true' ignoring case counts as TLS on; the flag picks which port
      // property and default are read below.
      boolean isTlsEnabled = Boolean.parseBoolean(cmClient.getServiceConfigValue(restServer, clusterId, serviceName, "zookeeper_tls_enabled", "false").toString());

      List<RolesResponse.Role> zkServerRoles = cmClient.getRolesByType(restServer, clusterId, serviceName, "SERVER");
      // No server roles gives an empty string, which callers can tell apart from the null returned
      // on failure.
      if (zkServerRoles.isEmpty()) {
        LOGGER.debug("No Zookeeper server roles found in service {} of cluster {}", serviceName, clusterId);
        return "";
      }

      String portProperty = isTlsEnabled ? "zookeeper_secure_client_port" : "clientPort";
      String portDefaultValue = isTlsEnabled ? "2182" : "2181";

      // Each server adds host:port; e.g. hosts h1 and h2 without TLS and with no port set give
      // 'h1:2181,h2:2181'.
      String zkQuorum = zkServerRoles.stream().map(zkServerRole -> {
        String portString = cmClient.getRoleConfigValue(restServer, clusterId, serviceName, zkServerRole.getName(), portProperty, portDefaultValue).toString();
        // parseInt rejects a non-numeric port; that exception is caught below, so the whole quorum
        // becomes null.
        return "%s:%s".formatted(zkServerRole.getHostReference().getHostname(), Integer.parseInt(portString));
      }).collect(Collectors.joining(","));

      LOGGER.debug("Zookeeper quorum: {}", zkQuorum);
      return zkQuorum;
    } catch (Exception e) {
      // Any failure, parsing included, yields null with a warning.
      LOGGER.warn("Could not get zookeeper quorum from config", e);
      return null;
    }
  }
}
