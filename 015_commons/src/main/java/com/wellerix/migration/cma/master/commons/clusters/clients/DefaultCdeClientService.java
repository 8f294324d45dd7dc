/*
 * Acts as the cluster client for DE_PVC_BASE clusters without contacting any server: every method
 * ignores its arguments and returns a fixed value, an empty collection or Optional, an empty
 * string, false or null. It reports DE_PVC_BASE as its only supported type, its source and current
 * version and its cluster type, and reports every cluster as healthy. Callers must expect null
 * from the config value, Hive password and every stream method.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DefaultCdeClientService implements DefaultClusterClientService {
  /**
   * Status reported for every cluster, whatever its real state.
   */
  private static final String DEFAULT_STATUS = "GOOD_HEALTH";
  /**
   * Runtime version reported for every cluster.
   */
  private static final String DEFAULT_VERSION = "1.0";

  @Override
  public Set<ClusterTypeId> getSupportedClusterIds() {
    // The only cluster type this service claims to handle.
    return Set.of(ClusterTypeId.DE_PVC_BASE);
  }

  @Override
  public Set<ClusterName> getClusterNames(Server server) {
    return Collections.emptySet();
  }

  @Override
  public Set<String> getClusterHostNames(Server server, String clusterId) {
    return Collections.emptySet();
  }

  @Override
  public String getSourceVersion(Server server, String clusterId) {
    // Source and current versions both return the enum constant's name rather than a version read
    // from a server.
    return ClusterTypeId.DE_PVC_BASE.name();
  }

  @Override
  public String getCurrentVersion(Server server, String clusterId) {
    return ClusterTypeId.DE_PVC_BASE.name();
  }

  @Override
  public String getRuntimeVersion(Server server, String clusterId) {
    return DEFAULT_VERSION;
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
    return Collections.emptySet();
  }

  @Override
  public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceType, String componentName) {
    return Collections.emptyList();
  }

  @Override
  public Object getConfigValue(Server server, String clusterId, String configPathKey) {
    // Null rather than an empty value for any config path, so callers must check before casting.
    return null;
  }

  @Override
  public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
    return Collections.emptyMap();
  }

  @Override
  public String getServerRuntimeVersion(Server server) {
    return "";
  }

  @Override
  public Boolean isClusterKerberized(Server server, String clusterId) {
    // Every cluster is reported as not kerberized, and the principal, keytab, krb5.conf and realm
    // methods below return empty values or null to match.
    return false;
  }

  @Override
  public String getHiveWarehouseDir(Server server, String clusterId) {
    return "";
  }

  @Override
  public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
    // Null, unlike the empty strings returned by the other Hive and HBase lookups.
    return null;
  }

  @Override
  public String getHBaseRootDir(Server server, String clusterId) {
    return "";
  }

  @Override
  public String getClusterStatus(Server server, String clusterId) {
    return DEFAULT_STATUS;
  }

  @Override
  public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
    return ClusterTypeId.DE_PVC_BASE;
  }

  @Override
  public String getClusterManagerLink(Server server, String clusterId) {
    return "";
  }

  @Override
  public List<String> getKerberosPrincipals(Server server) {
    return Collections.emptyList();
  }

  @Override
  public InputStream getKeytab(Server server, List<String> principals) {
    // Streams are null rather than empty, so callers must null-check before reading.
    return null;
  }

  @Override
  public InputStream getKrb5Conf(Server server) {
    return null;
  }

  @Override
  public String getKerberosRealm(Server server, String clusterId) {
    return "";
  }

  @Override
  public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
    return null;
  }

  @Override
  public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
    return Collections.emptyList();
  }

  @Override
  public boolean getIsTlsEnabled(Server server, String clusterId) {
    return false;
  }

  @Override
  public String getTrustStorePassword(Server server) {
    return "";
  }

  @Override
  public InputStream getTrustStore(Server server) {
    return null;
  }

  @Override
  public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
    // Empty for any key, without parsing anything.
    return Optional.empty();
  }

  @Override
  public String getApiVersion(Server server) {
    return "";
  }

  @Override
  public Set<String> getHostNames(Server server, String clusterId) {
    return Collections.emptySet();
  }

  @Override
  public Set<HostInfo> getHosts(Server server, String clusterId) {
    return Collections.emptySet();
  }

  @Override
  public Long getClusterCreationDateTime(Server server, String clusterId) {
    // The current time at each call, so two calls for the same cluster give different values.
    return System.currentTimeMillis();
  }

  @Override
  public Map<String, String> getEndpoints(Server server, String clusterId) {
    return Collections.emptyMap();
  }

  @Override
  public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
    // Empty string, not the '7' fallback used by the Cloudera Manager services.
    return "";
  }

  @Override
  public String getZookeeperQuorum(Server server, String clusterId) {
    // Empty quorum, the same value the Cloudera Manager services return when they find no
    // ZooKeeper server roles.
    return "";
  }
}
