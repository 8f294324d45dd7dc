package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

/**
 * Helpers around clusters and managed clusters.
 */
public final class ClusterUtils {

    private ClusterUtils() {
    }

    /**
     * The view id of a cluster: the string form of its managed-cluster key, e.g. server 3 and
     * cluster "prod-1" give "3_prod_1". It stays equal for the same server and cluster.
     */
    public static String createViewId(Cluster cluster) {
        return new ManagedClusterPK(cluster.getServerId(), cluster.getClusterId()).toString();
    }

    /**
     * The cluster key that a managed cluster key names (same server and cluster id).
     */
    public static ClusterPK getClusterId(ManagedClusterPK managedClusterId) {
        return new ClusterPK(managedClusterId.getServerId(), managedClusterId.getClusterId());
    }
}
