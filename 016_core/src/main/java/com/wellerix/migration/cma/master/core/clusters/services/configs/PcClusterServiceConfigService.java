/*
 * Reads selected Hive, Oozie, Spark and Livy settings of a PC cluster from CM and stores them as
 * ClusterServiceConfig rows. Reads of stored rows are delegated to
 * DefaultClusterServiceConfigService over the same repository. populateClusterServiceConfigs
 * clears the cluster's stored rows, gets a CM RestServer from PcClusterEndpointService, then calls
 * one private getter per setting. Each getter resolves the CM service name from the cluster's
 * service list, reads one config value with a default, and builds a row named after the lowercase
 * ClusterServiceConfigType. All rows are saved and flushed together, in the same transaction as
 * the delete.
 */
package com.wellerix.migration.cma.master.core.clusters.services.configs;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.BaseClusterDataService;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigRepository;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigService;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigType;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.DefaultClusterServiceConfigService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PcClusterEndpointService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@PcPluginService
@Service
public class PcClusterServiceConfigService extends BaseClusterDataService implements ClusterServiceConfigService, PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PcClusterServiceConfigService.class);

  /**
   * The property names and defaults below pair up per setting. Oozie and Spark share the
   * process_username property name but read it from different services.
   */
  private static final String HIVE_PRINCIPAL_PROPERTY_NAME = "kerberos_princ_name";

  private static final String KERBEROS_REALM_PROPERTY_NAME = "SECURITY_REALM";

  private static final String OOZIE_USER_PROPERTY_NAME = "process_username";

  private static final String SPARK_USER_PROPERTY_NAME = "process_username";

  private static final String HIVE_PRINCIPAL_DEFAULT_VALUE = "hive";

  /**
   * An empty realm default makes getHivePrincipal skip the principal row when CM has no realm set.
   */
  private static final String KERBEROS_REALM_DEFAULT_VALUE = "";

  private static final String OOZIE_USER_DEFAULT_VALUE = "oozie";

  private static final String SPARK_USER_DEFAULT_VALUE = "spark";

  private static final String LIVY_ALLOW_CUSTOM_CLASSPATH = "livy.server.session.allow-custom-classpath";

  private static final boolean LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT = false;

  private static final String LIVY_CONF_GROUP_GATEWAY_BASE = "livy_for_spark3-GATEWAY-BASE";

  private static final String LIVY_CONF_SAFETY_VALVE = "livy3-conf/livy-client.conf_client_config_safety_valve";

  private final ClusterServiceConfigRepository clusterServiceConfigRepository;

  private final CmClient cmClient;

  private final DefaultClusterServiceConfigService defaultClusterServiceConfigService;

  private final PcClusterEndpointService pcClusterEndpointService;

  public PcClusterServiceConfigService(
          PluginDetailsProvider pluginDetailsProvider,
          ClusterServiceConfigRepository clusterServiceConfigRepository,
          CmClient cmClient,
          PcClusterEndpointService pcClusterEndpointService) {
    super(pluginDetailsProvider, cmClient);
    this.clusterServiceConfigRepository = clusterServiceConfigRepository;
    this.cmClient = cmClient;
    // Created here on the shared repository rather than injected, so reads go to the same
    // repository this service writes to.
    this.defaultClusterServiceConfigService = new DefaultClusterServiceConfigService(clusterServiceConfigRepository);
    this.pcClusterEndpointService = pcClusterEndpointService;
  }

  @Override
  public List<ClusterServiceConfig> getServiceConfigs(Long serverId, String clusterId) {
    return defaultClusterServiceConfigService.getServiceConfigs(serverId, clusterId);
  }

  /**
   * Retrieve required configs from CM and store in DB
   * @param cluster cluster
   * @param oozieRelatedConfigs true to get Oozie related configs
   * @param sparkRelatedConfigs true to get Spark related configs
   */
  @Transactional
  public void populateClusterServiceConfigs(Cluster cluster, boolean oozieRelatedConfigs, boolean sparkRelatedConfigs) {
    String clusterName = cluster.getClusterId();
    LOGGER.debug("Cluster name: {}", clusterName);

    // The delete runs before the flag check, so calling with both flags false still wipes the
    // stored configs for this server and cluster.
    clusterServiceConfigRepository.deleteByServerIdAndClusterId(cluster.getServerId(), clusterName);

    if (!oozieRelatedConfigs && !sparkRelatedConfigs) {
      return;
    }

    // Fetched only after the early return, so no CP or CM request is made when no configs are
    // wanted. It throws ApiException if the CM-API endpoint is missing.
    RestServer restServer = pcClusterEndpointService.getCmApiRestServer(cluster);

    List<ClusterServiceConfig> clusterServiceConfigs = new ArrayList<>();

    List<ClusterService> services = cluster.getServices();

    LOGGER.debug("Cluster: {} services: {}", clusterName, services);

    if (oozieRelatedConfigs) {
      ClusterService clusterService = getService(services, "HIVE_ON_TEZ");

      ClusterServiceConfig hivePrincipal = getHivePrincipal(restServer, clusterService);

      // The Hive principal is optional and is skipped when no HIVESERVER2 role or no Kerberos
      // realm is found. The Oozie user row is always added.
      if (hivePrincipal != null) {
        clusterServiceConfigs.add(hivePrincipal);
      }

      clusterServiceConfigs.add(getOozieUser(restServer, services, clusterName, cluster.getServerId()));
    }

    if (sparkRelatedConfigs) {
      // When Spark configs are requested, the Spark user row and the Livy classpath row are always
      // added together.
      clusterServiceConfigs.add(getSparkUser(restServer, services, clusterName, cluster.getServerId()));
      clusterServiceConfigs.add(getLivyAllowCustomClasspath(restServer, services, clusterName, cluster.getServerId()));
    }

    // saveAllAndFlush writes the whole batch at once, inside the transaction opened by
    // @Transactional.
    clusterServiceConfigRepository.saveAllAndFlush(clusterServiceConfigs);
  }

  private ClusterServiceConfig getHivePrincipal(RestServer restServer, ClusterService clusterService) {
    // Looks up the HIVESERVER2 role within the HIVE_ON_TEZ service; a null result is treated as CM
    // having no Hive2 details.
    ServiceRoleInfo roleInfo = getRoleInfo(restServer, clusterService, "HIVESERVER2");

    if (roleInfo == null) {
      LOGGER.warn("No Hive2 service details got via CM API");
      return null;
    }

    // The principal user is read from the role's service, while the realm is a CM-wide setting,
    // not a per-service one.
    String hivePrincipalUser = cmClient.getServiceConfigValue(restServer, clusterService.getClusterId(), roleInfo.getServiceName(), HIVE_PRINCIPAL_PROPERTY_NAME, HIVE_PRINCIPAL_DEFAULT_VALUE).toString();
    String kerberosRealm = cmClient.getCmConfigValue(restServer, KERBEROS_REALM_PROPERTY_NAME, KERBEROS_REALM_DEFAULT_VALUE);

    if (kerberosRealm.isEmpty()) {
      LOGGER.debug("No kerberos realm found in cm config");
      return null;
    }

    return ClusterServiceConfig.builder()
            .clusterId(clusterService.getClusterId())
            .serverId(clusterService.getServerId())
            .name(ClusterServiceConfigType.HIVE2_PRINCIPAL.name().toLowerCase())
            .configValue(hivePrincipalUser + "/" + "_HOST" + "@" + kerberosRealm)
            .build();
  }

  private ClusterServiceConfig getOozieUser(RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {
    String oozieServiceName = getServiceName(services, "OOZIE");
    String oozieUser = cmClient.getServiceConfigValue(restServer, clusterName, oozieServiceName,
            OOZIE_USER_PROPERTY_NAME, OOZIE_USER_DEFAULT_VALUE).toString();

    return ClusterServiceConfig.builder()
            .clusterId(clusterName)
            .serverId(serverId)
            .name(ClusterServiceConfigType.OOZIE_USER.name().toLowerCase())
            .configValue(oozieUser)
            .build();
  }

  private ClusterServiceConfig getSparkUser(RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {
    // SPARK_ON_YARN takes precedence. SPARK3_ON_YARN is tried only when no SPARK_ON_YARN service
    // name is found (null).
    String sparkServiceName = getServiceName(services, "SPARK_ON_YARN");

    if (sparkServiceName == null) {
      sparkServiceName = getServiceName(services, "SPARK3_ON_YARN");
    }

    String sparkUser = cmClient.getServiceConfigValue(restServer, clusterName, sparkServiceName,
            SPARK_USER_PROPERTY_NAME, SPARK_USER_DEFAULT_VALUE).toString();

    return ClusterServiceConfig.builder()
            .clusterId(clusterName)
            .serverId(serverId)
            .name(ClusterServiceConfigType.SPARK_USER.name().toLowerCase())
            .configValue(sparkUser)
            .build();
  }

  private ClusterServiceConfig getLivyAllowCustomClasspath(RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {
    boolean livyAllowCustomClasspath = LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT;
    
    // LIVY_FOR_SPARK takes precedence. LIVY_FOR_SPARK3 is tried only when the first lookup gives
    // null.
    String livyServiceName = getServiceName(services, "LIVY_FOR_SPARK");

    if (livyServiceName == null) {
      livyServiceName = getServiceName(services, "LIVY_FOR_SPARK3");
    }

    // The safety valve lives in the gateway base role config group, so the service name is
    // extended to a path. For a service named livy, this gives
    // livy/roleConfigGroups/livy_for_spark3-GATEWAY-BASE.
    String serviceWithConfigGroup = livyServiceName + "/roleConfigGroups/" + LIVY_CONF_GROUP_GATEWAY_BASE;
  String livySafetyValve = cmClient.getServiceConfigValue(restServer, clusterName, serviceWithConfigGroup,
      LIVY_CONF_SAFETY_VALVE, "").toString();
    LOGGER.debug("livySafetyValve: {}", livySafetyValve);

    // An empty safety valve, which is the default passed to CM, leaves the value at the default
    // false.
    if (!livySafetyValve.isEmpty()) {
      // Lines are split on CR or LF, so CRLF text yields empty lines that simply do not match. A
      // line matches when its trimmed text starts with the property key.
      Optional<Boolean> livySafetyValveProperty = Arrays.stream(livySafetyValve.split("[\n\r]"))
              .filter(lines -> lines.trim().startsWith(LIVY_ALLOW_CUSTOM_CLASSPATH))
              .map(line -> {
                String[] lineParts = line.split("=");
                // For example, "livy.server.session.allow-custom-classpath = true" splits into two
                // parts and parses to true. A line with no '=' or with more than one '=' yields
                // false. parseBoolean accepts true in any letter case.
                return lineParts.length == 2 ? Boolean.parseBoolean(lineParts[1].trim()) : false;
              })
              .findAny();

      // When no line matches, the default false is kept.
      if (livySafetyValveProperty.isPresent()) {
        livyAllowCustomClasspath = livySafetyValveProperty.get();
      }
    }

    // The flag is stored as the string true or false.
    return ClusterServiceConfig.builder()
            .clusterId(clusterName)
            .serverId(serverId)
            .name(ClusterServiceConfigType.LIVY_ALLOW_CUSTOM_CLASSPATH.name().toLowerCase())
            .configValue(String.valueOf(livyAllowCustomClasspath))
            .build();
  }
}
