/*
 * Declares how classic cluster records tied to managed clusters are obtained: found or created for
 * a cloud source and target pair with a base size, saved for an on-prem cluster under a given
 * name, or looked up by location type.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterLocationType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

import java.util.Optional;

public interface ClassicClusterProvider {

  ClassicCluster getOrCreateCloudClassicCluster(final ManagedCluster sourceCluster,
      final ManagedCluster targetCluster,
      final Long baseClusterSize);

  ClassicCluster saveOnpremClassicCluster(final ManagedCluster managedCluster,
                                          final String clusterName);

  Optional<ClassicCluster> getClassicCluster(final ManagedCluster managedCluster,
                                            final ClusterLocationType classicClusterLocationType);
}
