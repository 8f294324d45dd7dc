/*
 * Updates the version recorded on each service of a managed cluster from a reported list of
 * component versions, then publishes the updated cluster. Subclasses supply the cluster lookup and
 * the publish step as abstract hooks, and updateComponentVersion calls them in that order within
 * one Spring transaction.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;
import com.wellerix.migration.cma.master.commons.utils.ClusterServiceUtils;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public abstract class BaseClusterProvider implements ClusterProvider {//NOSONAR

  @Override
  @Transactional
  public void updateComponentVersion(
      ManagedClusterPK managedClusterId,
      ComponentVersions componentVersions) {
    // Map component names to versions, keeping the first version on duplicate names.
    Map<String, String> componentVersionsMap = componentVersions.getComponents().stream()
        .collect(Collectors.toMap(
            ComponentVersions.ComponentVersion::getName,
            ComponentVersions.ComponentVersion::getVersion,
            (v1, v2) -> v1));

    // The result is used without a null check, so an implementation must return a cluster or
    // throw.
    Cluster cluster = getClusterInternal(
        managedClusterId.getServerId(),
        managedClusterId.getClusterId()
    );

    cluster.getServices().forEach(
        service -> {
          // A service type can map to several version names, and the first one present in the
          // reported map wins: with names [A, B] and only B reported, B's version is used. When
          // nothing matches, the version becomes an empty string, replacing any earlier value.
          String versionString = ClusterServiceUtils.mapServiceTypeToServiceVersionName(service.getServiceType()).stream()
              .map(componentVersionsMap::get)
              .filter(Objects::nonNull)
              .findFirst()
              .orElse("");
          service.setServiceVersion(versionString);
        }
    );

    // Publish the updated cluster.
    publishComponentVersionUpdateState(cluster);
  }

  protected abstract Cluster getClusterInternal(
      final Long serverId,
      final String clusterId);

  protected abstract void publishComponentVersionUpdateState(
      Cluster cluster);

}
