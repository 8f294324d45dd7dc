/*
 * Provides Spring Data JPA storage for ClassicCluster rows keyed by ClassicClusterPK, which
 * combines server id, cluster id and location type.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc.ccm;

import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicClusterPK;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClassicClusterRepository extends JpaRepository<ClassicCluster, ClassicClusterPK> {
    /**
     * A derived query on server id and cluster id only, so a cluster stored for both location
     * types matches more than one row.
     */
    Optional<ClassicCluster> findByServerIdAndClusterId(Long serverId, String clusterId);
}
