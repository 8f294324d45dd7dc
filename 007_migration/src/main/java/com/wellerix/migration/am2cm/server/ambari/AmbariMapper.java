/*
 * Converts stored Ambari server and cluster records into view objects through each view's builder.
 * The collection methods stream every element through the matching single-item method and collect
 * the results into a new list in iteration order. A cluster view keeps only the host names, not
 * the full host records.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.ambari.clusters.AmbariClusterView;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterHost;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServerView;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class AmbariMapper {

  /**
   * The private constructor means the class is used only through its static methods.
   */
  private AmbariMapper() {
  }

  public static List<AmbariServerView> toAmbariServerViews(Collection<AmbariServer> ambariServers) {
    return ambariServers.stream()
      .map(AmbariMapper::toAmbariServerView)
      .collect(Collectors.toList());
  }

  public static AmbariServerView toAmbariServerView(AmbariServer ambariServer) {
    return AmbariServerView.builder()
      .id(ambariServer.getId())
      .serverUrl(ambariServer.getServerUrl())
      .username(ambariServer.getUsername())
      .password(ambariServer.getPassword())
      .build();
  }

  public static List<AmbariClusterView> toAmbariClusterViews(Collection<AmbariCluster> ambariClusters) {
    return ambariClusters.stream()
      .map(AmbariMapper::toAmbariClusterView)
      .collect(Collectors.toList());
  }

  public static AmbariClusterView toAmbariClusterView(AmbariCluster ambariCluster) {
    return AmbariClusterView.builder()
      .ambariServerId(ambariCluster.getAmbariServerId())
      .clusterId(ambariCluster.getClusterId())
      .hosts(ambariCluster.getHosts().stream()
        .map(AmbariClusterHost::getHostName)
        .collect(Collectors.toList()))
      .build();
  }
}
