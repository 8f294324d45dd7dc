/*
 * Asks for managed-cluster data to be pushed to the master. An id targets one cluster, and a
 * missing id means every cluster of the current agent instance.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.Optional;

public class SyncManagedClusterEvent {

    private final ManagedClusterPK managedClusterId;

    public SyncManagedClusterEvent(ManagedClusterPK managedClusterId) {
        this.managedClusterId = managedClusterId;
    }

    public SyncManagedClusterEvent() {
        this.managedClusterId = null;
    }

    public Optional<ManagedClusterPK> getManagedClusterId() {
        return Optional.ofNullable(managedClusterId);
    }
}
