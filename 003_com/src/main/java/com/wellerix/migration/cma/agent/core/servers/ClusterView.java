package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BO to hold the discovered cluster data
 * Cluster data includes information about the hosts and services for the discovered clusters
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClusterView {
  private Long serverId;
  private String clusterId;
  private List<String> hosts;
  private List<ServiceView> services;
  private String clusterStatus;
  /**
   * The type id is kept as a plain string, not as an enum.
   */
  private String clusterTypeId;
  private String clusterManagerLink;
  private String runtimeVersion;
}
