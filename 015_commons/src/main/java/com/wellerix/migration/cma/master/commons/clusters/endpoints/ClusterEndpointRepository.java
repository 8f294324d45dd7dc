/*
 * Spring Data JPA repository for ClusterEndpoint rows keyed by ClusterEndpointPK.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpointPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository interface for managing cluster endpoints.
 */
public interface ClusterEndpointRepository extends JpaRepository<ClusterEndpoint, ClusterEndpointPK> {
    List<ClusterEndpoint> findByServerIdAndClusterId(Long serverId, String clusterId);
    /**
     * Spring Data derives these queries from the method names; this one also matches the exact
     * endpoint name.
     */
    List<ClusterEndpoint> findByServerIdAndClusterIdAndName(Long serverId, String clusterId, String name);
}
