/*
 * Stores CmCluster entities under the composite key CmClusterPK. Spring Data derives each query
 * from its method name, filtering on the CM server id and optionally the Ambari cluster id.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterPK;
import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CmClusterRepository extends JpaRepository<CmCluster, CmClusterPK>, ExtendedJpaRepository<CmCluster> {
    List<CmCluster> findAllByCmServerId(Long cmServerId);
    /**
     * This is a derived delete of every cluster row for one server. Callers run it inside a
     * transaction, as CmClusterService.deleteCmClusters does.
     */
    void deleteCmClustersByCmServerId(Long cmServerId);
    List<CmCluster> findAllByCmServerIdAndAmbariClusterId(Long cmServerId, String ambariClusterId);
}
