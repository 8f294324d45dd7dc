/*
 * Spring Data JPA repository for clusters keyed by ClusterPK, with query methods derived from
 * their names.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterRepository extends JpaRepository<Cluster, ClusterPK> {

    /**
     * Returns an empty list, not null, when the server has no clusters.
     */
    List<Cluster> findAllByServerId(Long serverId);

    /**
     * As a non-Optional derived query, it returns null when no cluster matches.
     */
    Cluster findByServerIdAndClusterId(Long serverId, String clusterId);

    /**
     * Derived delete; callers run it inside a transaction, as deleteClusters(Long) does.
     */
    void deleteByServerId(Long serverId);

}
