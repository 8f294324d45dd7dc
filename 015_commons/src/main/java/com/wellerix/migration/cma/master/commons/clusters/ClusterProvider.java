/*
 * Declares operations to list, get, save, refresh and delete clusters and to update component
 * versions, keyed by server id and cluster name. Bean Validation constraints require server ids of
 * at least 1, non-blank names and non-null objects. BaseClusterProvider implements the version
 * update.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.sources.clusters.ComponentVersions;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public interface ClusterProvider {

  /**
   * This takes a primitive long, so null cannot be passed here, unlike the other server id
   * parameters.
   */
  List<Cluster> getClusters(@Min(1) long serverId);

  Cluster getCluster(@NotNull @Min(1) Long serverId, @NotBlank String clusterName);

  Cluster saveCluster(@Valid @NotNull Cluster cluster);

  void updateComponentVersion(
      @Valid @NotNull ManagedClusterPK managedClusterId,
      @NotNull ComponentVersions componentVersions);

  Cluster refreshCluster(@NotNull @Min(1) Long serverId, @NotBlank String clusterName);

  void deleteClusters(@NotNull @Min(1) Long serverId);

  void deleteCluster(
      @NotNull @Min(1) Long serverId,
      @NotBlank String clusterName);
}
