/*
 * Contract for looking up managed clusters: list them all, or fetch one wrapped in Optional by
 * cluster id alone.
 */
package com.wellerix.migration.cma.extensions.runtime.managed_cluster;

import java.util.List;
import java.util.Optional;

public interface CmaManagedClusterService {
    List<CmaManagedCluster> getManagedClusters();
    Optional<CmaManagedCluster> getManagedCluster(String clusterId);
}
