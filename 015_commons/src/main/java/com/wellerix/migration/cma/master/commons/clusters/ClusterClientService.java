package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Cluster-manager client operations. Most calls take the Server plus a cluster name or id. Keytab,
 * krb5.conf, truststore and client-config results come back as InputStreams for the caller to read
 * and close.
 */
public interface ClusterClientService {

  /**
   * Retrieves the cluster names.
   *
   * @param server
   * @return Set<ClusterName>
   */
  Set<ClusterName> getClusterNames(
      final Server server);

  /**
   * Returns the Cluster Host Names.
   *
   * @param server
   * @param clusterId
   * @return Set<String>
   */
  Set<String> getClusterHostNames(
      final Server server,
      final String clusterId);

  /**
   * Get Cluster Source Version.
   *
   * @param server
   * @param clusterName
   * @return String
   */
  String getSourceVersion(
      final Server server,
      final String clusterName);

  /**
   * Get Cluster Current Version.
   *
   * @param server
   * @param clusterName
   * @return String
   */
  String getCurrentVersion(
      final Server server,
      final String clusterName);

  /**
   * Gets runtime version for a cluster.
   *
   * @param server
   * @param clusterNameOrTarget
   * @return String
   */
  String getRuntimeVersion(
      final Server server,
      final String clusterNameOrTarget);

  /**
   * Retrieves the cluster services.
   *
   * @param server
   * @param clusterName
   * @return Set<ClusterServiceInfo>
   */
  Set<ClusterServiceInfo> getClusterServices(
      final Server server,
      final String clusterName);

  /**
   * Returns List of Components Host names.
   *
   * @param server        Server
   * @param clusterName   ClusterName
   * @param servicename   Service Name
   * @param componentName Component Name
   * @return List<String>
   */
  List<String> getServiceComponentHosts(
      final Server server,
      final String clusterName,
      final String servicename,
      final String componentName);

  /**
   * Returns the Config value based on the config path.
   *
   * @param server
   * @param clusterName clusterName
   * @param configPath
   * @return Object
   */
  Object getConfigValue(
      final Server server,
      final String clusterName,
      final String configPath);

  /**
   * Batch counterpart of getConfigValue that takes several config paths in one call.
   */
  Map<String, Object> getConfigValues(
      final Server server,
      final String clusterName,
      final List<String> configPaths);

  /**
   * Takes no cluster name, unlike getRuntimeVersion, so it reports the server's own runtime
   * version.
   */
  String getServerRuntimeVersion(
      final Server server);

  /**
   * Returns if cluster is kerberized
   *
   * @param server      source or target server
   * @param clusterName ClusterName
   * @return Boolean
   */
  Boolean isClusterKerberized(
      final Server server,
      final String clusterName);

  /***
   * Gets the Hive Warehouse Directory
   *
   * @param server
   * @param clusterName
   * @return String
   */
  String getHiveWarehouseDir(
      final Server server,
      final String clusterName);

  /**
   * Get Hive Meta store DB Password.
   *
   * @param server
   * @param clusterName
   * @return String
   */
  String getHiveMetastoreDatabasePassword(
      final Server server,
      final String clusterName);

  /**
   * Get HBase root directory
   *
   * @param server source or target server
   * @param clusterName ClusterName
   * @return String
   */
  String getHBaseRootDir(
      final Server server,
      final String clusterName);

  /**
   * Get Cluster source platform.
   *
   * @param server
   * @param clusterName
   * @return String
   */
  default String getClusterPlatform(
      final Server server,
      final String clusterName) {
    // The default treats every cluster as on-prem. Implementations for other platforms must
    // override it.
    return ClusterPlatform.ONPREM.name();
  }

  /**
   * Returns Cluster Status Message
   *
   * @param server      source or target server
   * @param clusterName cluster Name
   * @return String
   */
  String getClusterStatus(
      final Server server,
      final String clusterName);

  /**
   * Get the cluster type id.
   *
   * @param server
   * @param clusterName
   * @return ClusterTypeId
   */
  ClusterTypeId getClusterTypeId(
      final Server server,
      final String clusterName);

  /**
   * Get cluster manager link.
   *
   * @param server
   * @param clusterName
   * @return String
   */
  String getClusterManagerLink(
      final Server server,
      final String clusterName);

  /**
   * @param server source or target server
   * @return List<String>
   */
  List<String> getKerberosPrincipals(
      final Server server);

  /**
   * @param server
   * @param principals
   * @return InputStream
   */
  InputStream getKeytab(
      final Server server,
      final List<String> principals);

  /***
   * @param server
   * @return InputStream
   */
  InputStream getKrb5Conf(
      final Server server);

  /***
   * @param server
   * @param kerberizedOnpremSecurityRealmId
   * @return String
   */
  String getKerberosRealm(
      final Server server,
      final String kerberizedOnpremSecurityRealmId);

  /***
   * Gets the client config of a service
   *
   * @param server
   * @param clusterName
   * @param module
   * @return InputStream
   */
  InputStream getServiceClientConfig(
      final Server server,
      final String clusterName,
      final String module);

  /**
   * @param server
   * @param clusterName
   * @param roleType
   */
  List<String> getHostNamesForRoleType(
      final Server server,
      final String clusterName,
      final String roleType);

  /**
   * @param server
   * @param clusterName
   * @return boolean
   */
  boolean getIsTlsEnabled(
      final Server server,
      final String clusterName);

  /**
   * @param server
   * @return String
   */
  String getTrustStorePassword(
      final Server server);

  /**
   * @param server
   * @return InputStream
   */
  InputStream getTrustStore(
      final Server server);

  /**
   * @param server
   * @param clusterName
   * @param safetyValveName
   * @return Optional<String>
   */
  Optional<String> getPropertyFromXMLSafetyValve(
      final Server server,
      final String clusterName,
      final String safetyValveName);

  /**
   * The API version reported by the given server.
   */
  String getApiVersion(
      final Server server);

  /**
   * Returns the host names of the cluster.
   *
   * @return Set<String>
   */
  Set<String> getHostNames(
      final Server server,
      final String clusterId);

  /**
   * Returns full host details, whereas getHostNames returns only the names.
   */
  Set<HostInfo> getHosts(
      final Server server,
      final String clusterId);

  default String getEnvironmentName(
      final Server server,
      final String clusterId) {
    // By default there is no environment and the result is null, so callers must check for null.
    return null;
  }

  Long getClusterCreationDateTime(
      final Server server,
      final String clusterId
  );

  /**
   * Get Endpoints Map associated with the cluster
   *
   * @param server
   * @param clusterId
   */
  Map<String, String> getEndpoints(
      final Server server,
      final String clusterId);

  default List<Policy> getPolicies(
      final Server server,
      final String clusterId) {
    // By default there are no policies. The empty list is immutable, so callers must not add to
    // it.
    return Collections.emptyList();
  }

  default String getClusterManagerHost(
      final Server server,
      final String clusterId) {
    // The default assumes the cluster manager runs on the server's own host and ignores clusterId.
    return server.getHost();
  }

  String getSparkHistoryMaxAge(
      final Server server,
      final String clusterId,
      final String sparkVersion,
      final String roleType);

  /**
   * Returns the ZooKeeper quorum of the given cluster as a single string.
   */
  String getZookeeperQuorum(
      final Server server,
      final String clusterId
  );

}
