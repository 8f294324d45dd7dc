/*
 * Spring Data JPA repository for Ambari cluster rows, keyed by a composite of server id and
 * cluster id.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AmbariClusterRepository extends JpaRepository<AmbariCluster, AmbariClusterPK> {
    List<AmbariCluster> findAllByAmbariServerId(Long ambariServerId);

    /**
     * Derived delete that removes every cluster row belonging to the given Ambari server.
     */
    void deleteAmbariClusterByAmbariServerId(Long ambariServerId);
}
