/*
 * Refreshes the service configs stored for a PC cluster, reading each value through the CM API
 * client obtained from PcClusterEndpointService. Reads go to a DefaultClusterServiceConfigService
 * wrapping the same repository. populateClusterServiceConfigs deletes the cluster's rows and
 * rebuilds them: a Hive principal and Oozie user when Oozie configs are requested, and a Spark
 * user and Livy custom-classpath flag when Spark configs are requested. Each private builder finds
 * the service name in the cluster's service list, queries CM with a default, and returns one
 * ClusterServiceConfig named after the lowercased ClusterServiceConfigType.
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

public class PcClusterServiceConfigService
    extends BaseClusterDataService
    implements ClusterServiceConfigService, PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PcClusterServiceConfigService.class);
  private static final String HIVE_PRINCIPAL_PROPERTY_NAME = "kerberos_princ_name";
  private static final String KERBEROS_REALM_PROPERTY_NAME = "SECURITY_REALM";
  /**
   * Oozie and Spark read this same property name from different services; only their defaults
   * differ.
   */
  private static final String OOZIE_USER_PROPERTY_NAME = "process_username";
  private static final String SPARK_USER_PROPERTY_NAME = "process_username";
  private static final String HIVE_PRINCIPAL_DEFAULT_VALUE = "hive";
  /**
   * An empty realm result, as with this default, makes getHivePrincipal return null.
   */
  private static final String KERBEROS_REALM_DEFAULT_VALUE = "";
  private static final String OOZIE_USER_DEFAULT_VALUE = "oozie";
  private static final String SPARK_USER_DEFAULT_VALUE = "spark";
  private static final String LIVY_ALLOW_CUSTOM_CLASSPATH =  "livy.server.session.allow-custom-classpath";
  /**
   * Kept when the Livy safety valve is empty or has no line for the classpath key.
   */
  private static final boolean LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT = false;
  /**
   * Combined with the service name and the safety valve path in getLivyAllowCustomClasspath to
   * read the Livy client config text.
   */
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
    // Wraps the same repository, so getServiceConfigs returns exactly the rows this class writes.
    this.defaultClusterServiceConfigService = new DefaultClusterServiceConfigService(clusterServiceConfigRepository);
    this.pcClusterEndpointService = pcClusterEndpointService;
  }

  @Override
  public List<ClusterServiceConfig> getServiceConfigs(
      Long serverId, String clusterId) {

    return defaultClusterServiceConfigService.getServiceConfigs(serverId, clusterId);
  }

  /**
   * Replaces the stored service configs of the cluster with values read via the CM API
   */
  @Override
  @Transactional
  public void populateClusterServiceConfigs(
      Cluster cluster,
      boolean oozieRelatedConfigs,
      boolean sparkRelatedConfigs) {

    String clusterName = cluster.getClusterId();
    LOGGER.debug("Cluster name: {}", clusterName);
    // Deleting first makes the call a full replace. The method is transactional, so an unchecked
    // exception thrown later, such as the ApiException from the endpoint lookup, rolls the delete
    // back with the rest.
    clusterServiceConfigRepository.deleteByServerIdAndClusterId(
        cluster.getServerId(), clusterName);

    // With both flags false, the cluster ends up with no stored configs and no CM call is made.
    if (!oozieRelatedConfigs && !sparkRelatedConfigs) {
      return;
    }

    // Resolved once and reused by every builder below; a missing CM-API endpoint aborts the whole
    // refresh here.
    RestServer restServer = pcClusterEndpointService.getCmApiRestServer(cluster);

    List<ClusterServiceConfig> clusterServiceConfigs = new ArrayList<>();

    List<ClusterService> services = cluster.getServices();
    LOGGER.debug("Cluster: {} services: {}", clusterName, services);

    if (oozieRelatedConfigs) {
      ClusterService clusterService = getService(services, "HIVE_ON_TEZ");

      // The principal is optional and is left out when no HIVESERVER2 role or no realm is found,
      // while the Oozie user is added regardless.
      ClusterServiceConfig hivePrincipal = getHivePrincipal(restServer, clusterService);
      if (hivePrincipal != null){
        clusterServiceConfigs.add(hivePrincipal);
      }
      clusterServiceConfigs.add(getOozieUser(restServer, services, clusterName, cluster.getServerId()));
    }

    if (sparkRelatedConfigs) {
      clusterServiceConfigs.add(getSparkUser(restServer, services, clusterName, cluster.getServerId()));
      clusterServiceConfigs.add(getLivyAllowCustomClasspath(restServer, services, clusterName, cluster.getServerId()));
    }
    clusterServiceConfigRepository.saveAllAndFlush(clusterServiceConfigs);
  }

  /**
   * Build the {@link ClusterServiceConfig} HIVE2_PRINCIPAL value
   * @param restServer
   * @param clusterService
   */
  private ClusterServiceConfig getHivePrincipal(RestServer restServer, ClusterService clusterService){

    // find hiveserver2 role info
    ServiceRoleInfo roleInfo = getRoleInfo(restServer, clusterService, "HIVESERVER2");
    if (roleInfo == null) {
      LOGGER.warn("No Hive2 service details got via CM API");
      return null;
    }

    // read kerberos_princ_name of the hiveserver2 service
    String hivePrincipalUser = cmClient.getServiceConfigValue(restServer, clusterService.getClusterId(),  roleInfo.getServiceName(), HIVE_PRINCIPAL_PROPERTY_NAME, HIVE_PRINCIPAL_DEFAULT_VALUE).toString();

    String kerberosRealm = cmClient.getCmConfigValue(restServer, KERBEROS_REALM_PROPERTY_NAME, KERBEROS_REALM_DEFAULT_VALUE);
    if (kerberosRealm.isEmpty()){
      LOGGER.debug("No kerberos realm found in cm config");
      return null;
    }

    // build the config value
    return ClusterServiceConfig.builder()
        .clusterId(clusterService.getClusterId())
        .serverId(clusterService.getServerId())
        .name(ClusterServiceConfigType.HIVE2_PRINCIPAL.name().toLowerCase())
        .configValue(hivePrincipalUser + "/_HOST@" +kerberosRealm)
        .build();
  }

  private ClusterServiceConfig getOozieUser( RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {

    // Looked up by service type OOZIE; oozie is passed to CM as the default, and the value is
    // stored under oozie_user.
    String oozieServiceName  = getServiceName(services, "OOZIE");
    String oozieUser = cmClient.getServiceConfigValue(restServer, clusterName, oozieServiceName, OOZIE_USER_PROPERTY_NAME, OOZIE_USER_DEFAULT_VALUE).toString();
    return ClusterServiceConfig.builder()
        .clusterId(clusterName)
        .serverId(serverId)
        .name(ClusterServiceConfigType.OOZIE_USER.name().toLowerCase())
        .configValue(oozieUser)
        .build();
  }

  private ClusterServiceConfig getSparkUser( RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {
    // SPARK_ON_YARN is preferred; SPARK3_ON_YARN is tried only when the first lookup returns null.
    String sparkServiceName  = getServiceName(services, "SPARK_ON_YARN");
    if (sparkServiceName == null) {
      sparkServiceName = getServiceName(services, "SPARK3_ON_YARN");
    }

    // spark is passed as the default, and the result is stored under spark_user.
    String sparkUser = cmClient.getServiceConfigValue(restServer, clusterName, sparkServiceName, SPARK_USER_PROPERTY_NAME, SPARK_USER_DEFAULT_VALUE).toString();
    return ClusterServiceConfig.builder()
        .clusterId(clusterName)
        .serverId(serverId)
        .name(ClusterServiceConfigType.SPARK_USER.name().toLowerCase())
        .configValue(sparkUser)
        .build();
  }

  private ClusterServiceConfig getLivyAllowCustomClasspath(RestServer restServer, List<ClusterService> services, String clusterName, Long serverId) {
    boolean livyAllowCustomClasspath = LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT;

    // Same preference order as for Spark: LIVY_FOR_SPARK first, then LIVY_FOR_SPARK3 only when the
    // first lookup returns null.
    String livyServiceName  = getServiceName(services, "LIVY_FOR_SPARK");
    if (livyServiceName == null){
      livyServiceName = getServiceName(services, "LIVY_FOR_SPARK3");
    }

    // Addresses the gateway base role config group of the found service; for example, service name
    // livy gives livy/roleConfigGroups/livy_for_spark3-GATEWAY-BASE.
    String serviceWithConfigGroup = livyServiceName +"/roleConfigGroups/" +LIVY_CONF_GROUP_GATEWAY_BASE;
    // The safety valve is free text; when it comes back empty, the flag keeps its default of
    // false.
    String livySafetyValve =  cmClient.getServiceConfigValue(restServer, clusterName, serviceWithConfigGroup, LIVY_CONF_SAFETY_VALVE, "").toString();
    LOGGER.debug("livySafetyValve: {}", livySafetyValve);

    if (!livySafetyValve.isEmpty()){
      // Splits on each CR or LF character, so CRLF text yields empty lines that simply fail the
      // filter. Only lines whose trimmed text starts with the classpath key are kept.
      Optional<Boolean> livySafetyValveProperty = Arrays.stream(livySafetyValve.split("[\n\r]"))
          .filter(lines -> lines.trim().startsWith(LIVY_ALLOW_CUSTOM_CLASSPATH))
          .map(line -> {
            String[] lineParts = line.split("=");
            // The line must split into exactly two parts on '='. For example,
            // 'livy.server.session.allow-custom-classpath = true' gives ' true', which is trimmed
            // and parsed case-insensitively as true. Lines such as 'key=a=b' or a bare key give
            // false.
            return lineParts.length == 2 ? Boolean.parseBoolean(lineParts[1].trim()) : false;
          })
          .findAny();

      // findAny yields one matching line; with no match, the default false is kept.
      if (livySafetyValveProperty.isPresent()){
        livyAllowCustomClasspath = livySafetyValveProperty.get();
      }
    }

    // Stored as the string true or false under livy_allow_custom_classpath.
    return ClusterServiceConfig.builder()
        .clusterId(clusterName)
        .serverId(serverId)
        .name(ClusterServiceConfigType.LIVY_ALLOW_CUSTOM_CLASSPATH.name().toLowerCase())
        .configValue(String.valueOf( livyAllowCustomClasspath))
        .build();

  }
}
