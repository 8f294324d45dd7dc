/*
 * Contract for resolving a target cluster from a target cluster id and a cluster name.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

public interface TargetClusterProvider {
    TargetCluster getTargetCluster(Long targetClusterId, String clusterName);
}
