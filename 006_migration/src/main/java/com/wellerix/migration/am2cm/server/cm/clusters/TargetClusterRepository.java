/*
 * Spring Data JPA repository for target clusters keyed by the composite TargetClusterPK, with
 * derived queries by target server and source cluster.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetClusterRepository extends JpaRepository<TargetCluster, TargetClusterPK>, ExtendedJpaRepository<TargetCluster> {

    List<TargetCluster> findAllByTargetServerId(Long targetCmServerId);

    /**
     * Removes every cluster of one target server; used by
     * TargetClusterService.deleteTargetClusters inside a transaction.
     */
    void deleteTargetClustersByTargetServerId(Long targetCmServerId);

    /**
     * Matches on both ids, so one source cluster may map to several target clusters on one server.
     */
    List<TargetCluster> findAllByTargetServerIdAndSourceClusterId(Long targetServerId, String sourceClusterId);
}
