/*
 * Static helpers that turn the gRPC ManagedClusterId message into the two domain keys, copying its
 * server id and cluster id into each.
 */
package com.wellerix.migration.cma.master.grpc.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

public class ManagedClusterMapper {

  /**
   * The private constructor keeps this holder of static methods from being instantiated.
   */
  private ManagedClusterMapper() {}

  public static ManagedClusterPK toManagedClusterPK(final ManagedClusterId managedClusterId) {
    return ManagedClusterPK.builder()
        .serverId(managedClusterId.getServerId())
        .clusterId(managedClusterId.getClusterId())
        .build();
  }

  public static ClusterPK toClusterId(final ManagedClusterId managedClusterId) {
    return ClusterPK.builder()
        .serverId(managedClusterId.getServerId())
        .clusterId(managedClusterId.getClusterId())
        .build();
  }
}
