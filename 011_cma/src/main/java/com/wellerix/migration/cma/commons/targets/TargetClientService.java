/*
 * Contract for querying a target server about its clusters, covering API version, cluster names,
 * hosts, services, versions, status, endpoints and policies. Most methods take the server plus a
 * cluster id. Four have defaults so implementations may omit them.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client service for discovering target clusters.
 */
public interface TargetClientService {

  String getApiVersion(TargetServer targetServer);

  Set<ClusterName> getClusterNames(TargetServer targetServer);

  Set<String> getHostNames(TargetServer targetServer, String clusterId);

  Set<HostInfo> getHosts(TargetServer targetServer, String clusterId);

  Set<ClusterServiceInfo> getClusterServices(TargetServer targetServer, String clusterId);

  /**
   * Provides runtime version of target cluster
   */
  String getRuntimeVersion(TargetServer targetServer, String clusterId);

  /**
   * Default gives null, so no environment name is reported unless an implementation overrides
   * this.
   */
  default String getEnvironmentName(TargetServer targetServer, String clusterId) {
    return null;
  }

  /**
   * Default reports ONPREM as its enum name string, whatever the server or cluster.
   */
  default String getClusterPlatform(TargetServer targetServer, String clusterId) {
    return ClusterPlatform.ONPREM.name();
  }

  String getClusterStatus(TargetServer targetServer, String clusterId);

  /**
   * @return the cluster creation date time
   */
  Long getClusterCreationDateTime(TargetServer targetServer, String clusterId);

  /**
   * Get cluster manager link
   */
  String getClusterManagerLink(TargetServer targetServer, String clusterId);

  Map<String, String> getEndpoints(TargetServer targetServer, String clusterId);

  /**
   * Default returns null rather than an empty list, so callers must check for null before
   * iterating.
   */
  default List<Policy> getPolicies(final TargetServer targetServer, final String clusterId) {
    return null;
  }

  /**
   * Default ignores the cluster id and returns the target server's own host.
   */
  default String getClusterManagerHost(final TargetServer targetServer, final String clusterId) {
    return targetServer.getHost();
  }
}
