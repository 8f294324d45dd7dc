/*
 * Declares updates to the target cluster context from either a managed cluster or a cluster type
 * id.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

public interface TargetContextManager extends ContextManager {
    void updateTargetContext(ManagedCluster cluster);

    void updateTargetContext(ClusterTypeId clusterTypeId);
}
