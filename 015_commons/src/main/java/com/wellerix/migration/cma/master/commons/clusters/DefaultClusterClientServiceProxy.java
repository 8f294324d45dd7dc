/*
 * Picks one cluster client implementation for a given cluster type id and forwards each overridden
 * ClusterClientService call to it, so callers can reach any supported cluster kind through one
 * type. The constructor resolves the delegate once and keeps it in a final field. Each interface
 * method is then a one-line pass-through with no added handling. Separate static helpers work
 * without an instance: they choose a client from a ClusterTypeClassId instead, call it once, and
 * turn any exception whose message mentions HTTP 406 into WrongClusterTypeSelectedException.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdeClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdh5ClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdh6ClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultCdpClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultGitClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.DefaultPCClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.master.commons.sources.ClusterTypeClassNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.WrongClusterTypeSelectedException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

public class DefaultClusterClientServiceProxy implements ClusterClientService {

  /**
   * Matched by substring in the static helpers, not as a parsed status code: any exception message
   * containing this text anywhere triggers the conversion, and the match is case-sensitive because
   * String.contains is.
   */
  public static final String HTTP_406 = "HTTP 406";
  /**
   * Lombok generates a no-argument getClusterTypeId() returning the id given at construction; it
   * is separate from the overridden getClusterTypeId(Server, String), which asks the delegate
   * about a live cluster.
   */
  @Getter
  private final ClusterTypeId clusterTypeId;
  /**
   * Set once in the constructor and never reassigned; each overridden method forwards to it, so
   * the proxy holds no other mutable state.
   */
  private final ClusterClientService clusterClientService;

  /**
   * Static factory equivalent to calling the constructor; it adds no caching, so each call
   * resolves and builds a fresh set of client services.
   */
  public static DefaultClusterClientServiceProxy create(ClusterTypeId clusterTypeId) {
    return new DefaultClusterClientServiceProxy(clusterTypeId);
  }

  public DefaultClusterClientServiceProxy(ClusterTypeId clusterTypeId) {
    this.clusterTypeId = clusterTypeId;
    // Resolving here makes an unsupported id fail at construction with
    // InvalidClusterTypeIdException, instead of failing on the first forwarded call.
    this.clusterClientService = getClusterClientService(clusterTypeId);
  }

  /**
   * Returns the first candidate whose supported id set contains the given id, so the order of the
   * Stream.of arguments decides the winner if two services claim the same id. Stream.of evaluates
   * its arguments eagerly, so all six services are constructed on every call even though only one
   * is kept.
   */
  private ClusterClientService getClusterClientService(ClusterTypeId clusterTypeId) {
    Stream<DefaultClusterClientService> defaultServices = Stream.of(
      new DefaultCdh6ClientService(),
      new DefaultCdh5ClientService(),
      new DefaultCdpClientService(),
      new DefaultPCClientService(),
      new DefaultCdeClientService(),
      new DefaultGitClientService()
    );
    // A null set from getSupportedClusterIds is treated as empty, so that service is skipped
    // instead of causing a NullPointerException; if no service matches, the id is reported as
    // invalid.
    return defaultServices
      .filter(
        clientService -> Optional.ofNullable(clientService.getSupportedClusterIds())
          .orElse(Collections.emptySet())
          .contains(clusterTypeId))
      .findFirst()
      .orElseThrow(
        () -> new InvalidClusterTypeIdException(clusterTypeId)
      );
  }

  /**
   * The overridden methods below pass arguments and results through untouched; errors from the
   * delegate propagate as they are, without the HTTP 406 mapping that the static helpers apply.
   */
  @Override
  public Set<ClusterName> getClusterNames(Server server) {
    return clusterClientService.getClusterNames(server);
  }

  @Override
  public Set<String> getClusterHostNames(Server server, String clusterId) {
    return clusterClientService.getClusterHostNames(server, clusterId);
  }

  @Override
  public String getSourceVersion(Server server, String clusterId) {
    return clusterClientService.getSourceVersion(server, clusterId);
  }

  @Override
  public String getCurrentVersion(Server server, String clusterId) {
    return clusterClientService.getCurrentVersion(server, clusterId);
  }

  @Override
  public String getRuntimeVersion(Server server, String clusterId) {
    return clusterClientService.getRuntimeVersion(server, clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
    return clusterClientService.getClusterServices(server, clusterId);
  }

  @Override
  public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceName, String componentName) {
    return clusterClientService.getServiceComponentHosts(server, clusterId, serviceName, componentName);
  }

  @Override
  public Object getConfigValue(Server server, String clusterId, String configPathKey) {
    return clusterClientService.getConfigValue(server, clusterId, configPathKey);
  }

  @Override
  public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
    return clusterClientService.getConfigValues(server, clusterId, configPathKeys);
  }

  @Override
  public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
    return clusterClientService.getHostNamesForRoleType(server, clusterId, serviceAndRoleDescriptor);
  }

  @Override
  public boolean getIsTlsEnabled(Server server, String clusterId) {
    return clusterClientService.getIsTlsEnabled(server, clusterId);
  }

  @Override
  public String getTrustStorePassword(Server server) {
    return clusterClientService.getTrustStorePassword(server);
  }

  @Override
  public InputStream getTrustStore(Server server) {
    return clusterClientService.getTrustStore(server);
  }

  @Override
  public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
    return clusterClientService.getPropertyFromXMLSafetyValve(server, clusterId, configPathKey);
  }

  @Override
  public String getApiVersion(Server server) {
    return clusterClientService.getApiVersion(server);
  }

  @Override
  public Set<String> getHostNames(Server server, String clusterId) {
    return clusterClientService.getHostNames(server, clusterId);
  }

  @Override
  public Set<HostInfo> getHosts(Server server, String clusterId) {
    return clusterClientService.getHosts(server, clusterId);
  }

  @Override
  public Long getClusterCreationDateTime(Server server, String clusterId) {
    return clusterClientService.getClusterCreationDateTime(server, clusterId);
  }

  @Override
  public Map<String, String> getEndpoints(Server server, String clusterId) {
    return clusterClientService.getEndpoints(server, clusterId);
  }

  @Override
  public String getServerRuntimeVersion(Server server) {
    return clusterClientService.getServerRuntimeVersion(server);
  }

  @Override
  public Boolean isClusterKerberized(Server server, String clusterId) {
    return clusterClientService.isClusterKerberized(server, clusterId);
  }

  @Override
  public String getHiveWarehouseDir(Server server, String clusterId) {
    return clusterClientService.getHiveWarehouseDir(server, clusterId);
  }

  @Override
  public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
    return clusterClientService.getHiveMetastoreDatabasePassword(server, clusterId);
  }

  @Override
  public String getHBaseRootDir(Server server, String clusterId) {
    return clusterClientService.getHBaseRootDir(server, clusterId);
  }

  @Override
  public String getClusterPlatform(Server server, String clusterId) {
    return clusterClientService.getClusterPlatform(server, clusterId);
  }

  @Override
  public String getEnvironmentName(Server server, String clusterId) {
    return clusterClientService.getEnvironmentName(server, clusterId);
  }

  @Override
  public String getClusterManagerHost(Server server, String clusterId) {
    return clusterClientService.getClusterManagerHost(server, clusterId);
  }

  @Override
  public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
    return clusterClientService.getSparkHistoryMaxAge(server, clusterId, serviceType, roleType);
  }

  @Override
  public String getClusterStatus(Server server, String clusterId) {
    return clusterClientService.getClusterStatus(server, clusterId);
  }

  /**
   * Asks the delegate which type a live cluster reports; the result is not compared with the
   * clusterTypeId field this proxy was built with.
   */
  @Override
  public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
    return clusterClientService.getClusterTypeId(server, clusterId);
  }

  /**
   * Chooses a client from a class id rather than a ClusterTypeId, so no proxy instance is needed,
   * and a fresh client is built per call. CDH and CDP_PVC_BASE share the same client, and any
   * other class id throws ClusterTypeClassNotFoundException from the default branch.
   */
  public static ClusterTypeId getClusterTypeIdByClassId(Server server, String clusterId, ClusterTypeClassId classId) {
    try {


      // A null classId makes the enum switch throw NullPointerException. The catch rethrows it
      // unless its message contains the HTTP 406 text.
      ClusterTypeId clusterTypeId = switch (classId) {
        case CDH, CDP_PVC_BASE -> new DefaultCdpClientService().getClusterTypeId(server, clusterId);
        case CDP_PC -> new DefaultPCClientService().getClusterTypeId(server, clusterId);
        default -> throw new ClusterTypeClassNotFoundException(classId);
      };

      // A null result is reported as a wrong class selection using the enum constant name, for
      // example CDP_PC.
      if (clusterTypeId == null) {
        throw new WrongClusterTypeSelectedException(classId.name());
      }

      return clusterTypeId;
    } catch (Exception e) {
      if (e.getMessage() != null && e.getMessage().contains(HTTP_406)) {
        throw new WrongClusterTypeSelectedException(classId.name());
      } else {
        throw e;
      }
    }
  }

  /**
   * Static overload keyed by a class id. Unlike the instance getClusterNames(Server), it returns
   * plain name strings rather than ClusterName objects.
   */
  public static Set<String> getClusterNames(Server server, ClusterTypeClassId classId) {
    try {

      Set<ClusterName> typedClusterNames = switch (classId) {
        case CDH, CDP_PVC_BASE -> new DefaultCdpClientService().getClusterNames(server);
        case CDP_PC -> new DefaultPCClientService().getClusterNames(server);
        default -> throw new ClusterTypeClassNotFoundException(classId);
      };

      // Collecting into a Set merges equal names: two ClusterName entries both named "a" yield a
      // single "a".
      return typedClusterNames.stream()
        .map(ClusterName::getName)
        .collect(Collectors.toSet());
    } catch (Exception e) {
      if (e.getMessage() != null && e.getMessage().contains(HTTP_406)) {
        throw new WrongClusterTypeSelectedException(classId.name());
      } else {
        throw e;
      }
    }
  }

  /**
   * Uses the same dispatch and HTTP 406 mapping as the two helpers above, for the server-wide
   * runtime version. Here a null result is returned as it is, unlike in getClusterTypeIdByClassId.
   */
  public static String getServerRuntimeVersion(Server server, ClusterTypeClassId classId) {
    try {

      String serverRuntimeVersion = switch (classId) {
        case CDH, CDP_PVC_BASE -> new DefaultCdpClientService().getServerRuntimeVersion(server);
        case CDP_PC -> new DefaultPCClientService().getServerRuntimeVersion(server);
        default -> throw new ClusterTypeClassNotFoundException(classId);
      };

      return serverRuntimeVersion;
    } catch (Exception e) {
      if (e.getMessage() != null && e.getMessage().contains(HTTP_406)) {
        throw new WrongClusterTypeSelectedException(classId.name());
      } else {
        throw e;
      }
    }
  }

  /**
   * Pass-throughs continue. The InputStream-returning methods (getKeytab, getKrb5Conf,
   * getServiceClientConfig) hand back whatever stream the delegate returns, and this proxy neither
   * reads nor closes it.
   */
  @Override
  public String getClusterManagerLink(Server server, String clusterId) {
    return clusterClientService.getClusterManagerLink(server, clusterId);
  }

  @Override
  public List<String> getKerberosPrincipals(Server server) {
    return clusterClientService.getKerberosPrincipals(server);
  }

  @Override
  public InputStream getKeytab(Server server, List<String> principals) {
    return clusterClientService.getKeytab(server, principals);
  }

  @Override
  public InputStream getKrb5Conf(Server server) {
    return clusterClientService.getKrb5Conf(server);
  }

  @Override
  public String getKerberosRealm(Server server, String clusterId) {
    return clusterClientService.getKerberosRealm(server, clusterId);
  }

  @Override
  public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
    return clusterClientService.getServiceClientConfig(server, clusterId, serviceName);
  }

  @Override
  public List<Policy> getPolicies(Server server, String clusterId) {
    return clusterClientService.getPolicies(server, clusterId);
  }

  /**
   * Like the rest, it forwards server and clusterId without checking them first.
   */
  @Override
  public String getZookeeperQuorum(Server server, String clusterId) {
    return clusterClientService.getZookeeperQuorum(server, clusterId);
  }
}
