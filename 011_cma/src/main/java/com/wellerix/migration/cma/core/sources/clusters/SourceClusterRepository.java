/*
 * Spring Data JPA repository for SourceCluster rows keyed by SourceClusterPK, with derived queries
 * that list, fetch or delete clusters by source server id and cluster id.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceClusterRepository extends JpaRepository<SourceCluster, SourceClusterPK> {
    List<SourceCluster> findAllBySourceServerId(Long sourceServerId);
    /**
     * Returns null rather than throwing when no row matches.
     */
    SourceCluster findBySourceServerIdAndClusterId(Long sourceServerId, String clusterId);
    void deleteSourceClusterBySourceServerId(Long sourceServerId);
}
