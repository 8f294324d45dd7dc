/*
 * Rebuilds the stored service settings for one target cluster: the HiveServer2 principal, the
 * Oozie and Spark process users, and whether Livy sessions may set a custom classpath.
 * populateTargetClusterServiceConfigs first deletes the cluster's stored rows. If Oozie or Spark
 * settings are wanted, it then gets an authenticated REST server for the cluster's CM API, fetches
 * the cluster's service list once, and hands both to one private reader per setting. Each reader
 * asks the CM client for a property value with a fallback default and wraps it in a
 * TargetClusterServiceConfig keyed by server id and cluster id. The built rows are saved together
 * in one flush. Reads go through the default service, which shares the same repository.
 */
package com.wellerix.migration.cma.plugins.pc.targets.service.config;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.service.config.DefaultTargetClusterServiceConfigService;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigRepository;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigService;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigType;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientAuthService;
import com.wellerix.migration.cma.plugins.pc.targets.TargetClusterDataService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PcTargetClusterServiceConfigService extends TargetClusterDataService
    implements TargetClusterServiceConfigService, PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PcTargetClusterServiceConfigService.class);

  private static final String HIVE_PRINCIPAL_PROPERTY_NAME = "kerberos_princ_name";

  private static final String KERBEROS_REALM_PROPERTY_NAME = "SECURITY_REALM";

  /**
   * Oozie and Spark use the same key name, but each is read from its own service.
   */
  private static final String OOZIE_USER_PROPERTY_NAME = "process_username";

  private static final String SPARK_USER_PROPERTY_NAME = "process_username";

  private static final String HIVE_PRINCIPAL_DEFAULT_VALUE = "hive";

  /**
   * With an empty default, a realm missing from the CM config makes getHivePrincipal return null,
   * so no principal row is stored.
   */
  private static final String KERBEROS_REALM_DEFAULT_VALUE = "";

  private static final String OOZIE_USER_DEFAULT_VALUE = "oozie";

  private static final String SPARK_USER_DEFAULT_VALUE = "spark";

  /**
   * Key matched against the start of each trimmed line of the Livy client safety-valve text.
   */
  private static final String LIVY_ALLOW_CUSTOM_CLASSPATH = "livy.server.session.allow-custom-classpath";

  private static final boolean LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT = false;

  /**
   * This group and the safety-valve property below are joined into the path
   * "service/roleConfigGroups/group", so the value is read from this role config group rather than
   * from the service itself.
   */
  private static final String LIVY_CONF_GROUP_GATEWAY_BASE = "livy_for_spark3-GATEWAY-BASE";

  private static final String LIVY_CONF_SAFETY_VALVE = "livy3-conf/livy-client.conf_client_config_safety_valve";

  private final TargetClusterServiceConfigRepository targetClusterServiceConfigRepository;

  private final PCCmClient pcCmClient;
  /**
   * Built here rather than injected, and given this service's repository, so its lookups see the
   * rows that populate writes.
   */
  private final DefaultTargetClusterServiceConfigService defaultTargetClusterServiceConfigService;
  private final PCTargetClientAuthService pcTargetClientAuthService;


  public PcTargetClusterServiceConfigService(
      PluginDetailsProvider pluginDetailsProvider,
      TargetClusterServiceConfigRepository targetClusterServiceConfigRepository,
      PCCmClient pcCmClient, ObjectMapper objectMapper, PCTargetClientAuthService pcTargetClientAuthService) {

    super(pluginDetailsProvider, pcCmClient, objectMapper);
    this.targetClusterServiceConfigRepository = targetClusterServiceConfigRepository;
    this.pcCmClient = pcCmClient;
    this.defaultTargetClusterServiceConfigService =
        new DefaultTargetClusterServiceConfigService(targetClusterServiceConfigRepository);
    this.pcTargetClientAuthService = pcTargetClientAuthService;
  }

  @Override
  public List<TargetClusterServiceConfig> getServiceConfigsByTarget(Long targetServerId, String clusterId) {
    return defaultTargetClusterServiceConfigService.getServiceConfigsByTarget(targetServerId, clusterId);
  }

  @Override
  @Transactional
  public void populateTargetClusterServiceConfigs(Transition transition, boolean oozieRelatedConfigs, boolean sparkRelatedConfigs) {
    TargetCluster targetCluster = transition.getTarget().getTargetCluster();
    String clusterName = targetCluster.getClusterId();

    LOGGER.debug("Cluster name: {}", clusterName);

    // The delete runs before the early return, so a call with both flags false still clears
    // earlier settings for the cluster. Inside the transaction, the delete and the later save
    // commit together.
    targetClusterServiceConfigRepository.deleteByTargetServerIdAndClusterId(targetCluster.getTargetServerId(), clusterName);

    // no need to save any service config for non-oozie and non-spark clusters
    if (!oozieRelatedConfigs && !sparkRelatedConfigs) {
      return;
    }

    String cmApiUrl = getCmApiUrl(targetCluster);
    RestServer restServer = pcTargetClientAuthService.getRestServer(cmApiUrl);

    List<TargetClusterServiceConfig> targetClusterServiceConfigs = new ArrayList<>();
    // Fetched once and reused by every reader to find service names by type, instead of one lookup
    // per setting.
    List<ServicesResponse.Service> services = pcCmClient.getClusterServices(restServer, clusterName);

    LOGGER.debug("Cluster: {} services: {}", clusterName, services);

    if (oozieRelatedConfigs) {
      // default oozie config
      TargetClusterServiceConfig hivePrincipal = getHivePrincipal(restServer, services, clusterName, targetCluster.getTargetServerId());

      // only add it when it exists
      if (hivePrincipal != null) {
        targetClusterServiceConfigs.add(hivePrincipal);
      }
      // The Oozie user row is added whenever Oozie settings are requested; its value falls back to
      // "oozie" when the property yields the default.
      targetClusterServiceConfigs.add(getTargetOozieUser(restServer, services, clusterName, targetCluster.getTargetServerId()));
    }

    if (sparkRelatedConfigs) {
      // default spark config
      targetClusterServiceConfigs.add(getTargetSparkUser(restServer, services, clusterName, targetCluster.getTargetServerId()));

      targetClusterServiceConfigs.add(getLivyAllowCustomClasspath(restServer, services, clusterName, targetCluster.getTargetServerId()));
    }

    // Saved and flushed in one call, so the new rows are written before the transaction ends.
    targetClusterServiceConfigRepository.saveAllAndFlush(targetClusterServiceConfigs);
  }

  /**
   * Builds the principal as user/_HOST@REALM; for example, user "hive" and realm "R1" give
   * "hive/_HOST@R1". Returns null when no HIVE_ON_TEZ service with a HIVESERVER2 role is found or
   * when the realm is empty, and the caller then skips the row.
   */
  private TargetClusterServiceConfig getHivePrincipal(RestServer restServer, List<ServicesResponse.Service> services,
                                                      String clusterName, Long targetServerId) {

    ServiceRoleInfo hs2RoleInfo =
        getServiceRoleInfo(restServer, "HIVE_ON_TEZ", "HIVESERVER2", services, clusterName);

    if (hs2RoleInfo == null) {
      LOGGER.warn("No Hive2 service details got via CM API");
      return null;
    }

    String hivePrincipalUser = pcCmClient.getServiceConfigValue(restServer,
        clusterName, hs2RoleInfo.getServiceName(), HIVE_PRINCIPAL_PROPERTY_NAME, HIVE_PRINCIPAL_DEFAULT_VALUE).toString();

    // The realm is a CM-wide setting rather than a service property, so it is read with
    // getCmConfigValue.
    String kerberosRealm = pcCmClient.getCmConfigValue(restServer, KERBEROS_REALM_PROPERTY_NAME, KERBEROS_REALM_DEFAULT_VALUE);

    if (kerberosRealm.isEmpty()) {
      LOGGER.debug("No kerberos realm found in cm config");
      return null;
    }

    // The stored name is the enum constant in lower case, e.g. HIVE2_PRINCIPAL becomes
    // "hive2_principal"; lookups must use that form.
    return TargetClusterServiceConfig.builder()
        .clusterId(clusterName)
        .targetServerId(targetServerId)
        .name(TargetClusterServiceConfigType.HIVE2_PRINCIPAL.name().toLowerCase())
        .configValue(hivePrincipalUser + "/_HOST@" + kerberosRealm)
        .build();
  }

  private TargetClusterServiceConfig getTargetOozieUser(RestServer restServer, List<ServicesResponse.Service> services,
                                                  String clusterName, Long targetServerId) {
    String oozieServiceName = getServiceName(services, "OOZIE");

    String oozieUser = pcCmClient.getServiceConfigValue(restServer, clusterName,
        oozieServiceName, OOZIE_USER_PROPERTY_NAME, OOZIE_USER_DEFAULT_VALUE).toString();

    return TargetClusterServiceConfig.builder()
        .clusterId(clusterName)
        .targetServerId(targetServerId)
        .name(TargetClusterServiceConfigType.OOZIE_USER.name().toLowerCase())
        .configValue(oozieUser)
        .build();
  }

  private TargetClusterServiceConfig getTargetSparkUser(RestServer restServer, List<ServicesResponse.Service> services,
                                                        String clusterName, Long targetServerId) {

    // SPARK3_ON_YARN is looked up only when no SPARK_ON_YARN service exists, so a cluster with
    // both uses the SPARK_ON_YARN user.
    String sparkServiceName = getServiceName(services, "SPARK_ON_YARN");

    if (sparkServiceName == null) {
      sparkServiceName = getServiceName(services, "SPARK3_ON_YARN");
    }

    String sparkUser = pcCmClient.getServiceConfigValue(restServer, clusterName,
        sparkServiceName, SPARK_USER_PROPERTY_NAME, SPARK_USER_DEFAULT_VALUE).toString();

    return TargetClusterServiceConfig.builder()
        .clusterId(clusterName)
        .targetServerId(targetServerId)
        .name(TargetClusterServiceConfigType.SPARK_USER.name().toLowerCase())
        .configValue(sparkUser)
        .build();
  }

  /**
   * Reads the allow-custom-classpath flag from the Livy gateway safety-valve text. It stays false
   * when the text is empty or has no line starting with the key, and it is stored as the string
   * "true" or "false".
   */
  private TargetClusterServiceConfig getLivyAllowCustomClasspath(RestServer restServer, List<ServicesResponse.Service> services,
                                                                 String clusterName, Long targetServerId) {
    boolean livyAllowCustomClasspath = LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT;
    String livyServiceName = getServiceName(services, "LIVY_FOR_SPARK");

    // Same preference as for Spark: LIVY_FOR_SPARK3 is used only when no LIVY_FOR_SPARK service is
    // found.
    if (livyServiceName == null) {
      livyServiceName = getServiceName(services, "LIVY_FOR_SPARK3");
    }

    // For example, service "livy" gives "livy/roleConfigGroups/livy_for_spark3-GATEWAY-BASE".
    String serviceWithConfigGroup = livyServiceName + "/roleConfigGroups/" + LIVY_CONF_GROUP_GATEWAY_BASE;

    // The empty-string default makes a missing safety valve take the empty branch below and keep
    // the false default.
    String livySafetyValve = pcCmClient.getServiceConfigValue(restServer, clusterName,
        serviceWithConfigGroup, LIVY_CONF_SAFETY_VALVE, "").toString();

    // safety valve present
    LOGGER.debug("livySafetyValve: {}", livySafetyValve);
    if (!livySafetyValve.isEmpty()) {

      // Find line starting with "livy.server.session.allow-custom-classpath" and return its boolean value
      Optional<Boolean> livySafetyValveProperty =
        Arrays.stream(livySafetyValve.split("[\n\r]"))
            .filter(lines -> lines.trim().startsWith(LIVY_ALLOW_CUSTOM_CLASSPATH))
            .map(line -> {
              // "livy.server.session.allow-custom-classpath = true" splits into two parts and
              // yields true. A line with no "=" or with more than one "=" falls back to false.
              // parseBoolean gives false for anything other than a case-insensitive "true".
              String[] lineParts = line.split("=");
              return lineParts.length == 2 ? Boolean.parseBoolean(lineParts[1].trim()) : LIVY_ALLOW_CUSTOM_CLASSPATH_DEFAULT;
            })
            .findAny();

      if (livySafetyValveProperty.isPresent()) {
        livyAllowCustomClasspath = livySafetyValveProperty.get();
      }

    }

    return TargetClusterServiceConfig.builder()
        .clusterId(clusterName)
        .targetServerId(targetServerId)
        .name(TargetClusterServiceConfigType.LIVY_ALLOW_CUSTOM_CLASSPATH.name().toLowerCase())
        .configValue(String.valueOf(livyAllowCustomClasspath))
        .build();
  }

}
