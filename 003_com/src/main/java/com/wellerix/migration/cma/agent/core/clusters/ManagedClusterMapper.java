/*
 * Static converters between the persistence keys ManagedClusterPK and ClusterPK and the gRPC
 * ManagedClusterId message. Each copies only the server id and cluster id, so a ManagedClusterId
 * can become either key type.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;

public class ManagedClusterMapper {

    /**
     * The private constructor prevents instances, since the class offers only static methods.
     */
    private ManagedClusterMapper() {
    }

    public static ManagedClusterId toManagedClusterId(ManagedClusterPK managedClusterId) {
        // Protobuf string setters throw NullPointerException on null, so the key must carry a
        // cluster id.
        return ManagedClusterId.newBuilder()
                .setServerId(managedClusterId.getServerId())
                .setClusterId(managedClusterId.getClusterId())
                .build();
    }

    public static ManagedClusterPK toManagedClusterPK(ManagedClusterId managedClusterId) {
        return ManagedClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();
    }

    public static ManagedClusterId toManagedClusterId(ClusterPK clusterPK) {
        return ManagedClusterId.newBuilder()
                .setServerId(clusterPK.getServerId())
                .setClusterId(clusterPK.getClusterId())
                .build();
    }

    /**
     * Gives the same result as toManagedClusterPK, but as a ClusterPK.
     */
    public static ClusterPK toClusterId(ManagedClusterId managedClusterId) {
        return ClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();
    }
}
