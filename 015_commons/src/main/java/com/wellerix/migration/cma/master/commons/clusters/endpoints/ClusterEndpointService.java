/*
 * Contract for reading stored cluster endpoints and for refreshing the endpoints held on a
 * Cluster.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;

import java.util.List;

/**
 * Service interface for managing cluster endpoints.
 */
public interface ClusterEndpointService {

    List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId);

    List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId, String name);

    void populateEndpoints(Cluster cluster);

    /**
     * Filters the cluster's in-memory endpoint list, not the database, by exact case-sensitive
     * name. The cluster's endpoint list must be non-null, and the result is unmodifiable.
     */
    static List<ClusterEndpoint> filterEndpointsByName(Cluster cluster, String name) {
        return cluster.getClusterEndpoints().stream()
                .filter(clusterEndpoint -> clusterEndpoint.getName().equals(name))
                .toList();
    }

}
