/*
 * Spring Data repository for CDE virtual clusters, found by the scanned cluster and server or by
 * their parent service row, in paged and unpaged forms. It also finds one cluster by its VC ID and
 * pages through the clusters whose Airflow jobs carry given labels.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeVirtualCluster;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeVirtualClusterRepository extends JpaRepository<CdeVirtualCluster, Long> {
    Page<CdeVirtualCluster> findByClusterIdAndServerId(String clusterId, Long serverId, Pageable pageable);

    List<CdeVirtualCluster> findByClusterIdAndServerId(String clusterId, Long serverId);

    /**
     * cdeServiceId holds the service's database ID, the value CdeServiceView exposes as id, not
     * its serviceId string.
     */
    Page<CdeVirtualCluster> findByCdeServiceId(Long cdeServiceId, Pageable pageable);

    List<CdeVirtualCluster> findByCdeServiceId(Long cdeServiceId);

    /**
     * Removes every virtual cluster in a scan scope one entity at a time, so the call must run
     * inside a transaction.
     */
    void deleteByClusterIdAndServerId(String clusterId, Long serverId);

    /**
     * The VC ID is matched only within one service; more than one match throws instead of
     * returning one.
     */
    Optional<CdeVirtualCluster> findByCdeServiceIdAndVcId(Long cdeServiceId, String vcId);

    /**
     * Finds CDE virtual clusters that have at least one Airflow job
     * with at least one label matching any of the given label IDs.
     */
    @Query("SELECT DISTINCT vc FROM CdeVirtualCluster vc " +
            "WHERE vc.cdeServiceId = :serviceId " +
            "AND EXISTS (" +
            "SELECT 1 FROM CdeAirflow a " +
            "  JOIN a.labelVersions lv " +
            "  WHERE a.cdeVirtualClusterId = vc.id AND lv.labelId IN :labelIds" +
            ")")
    Page<CdeVirtualCluster> findByCdeServiceIdAndLabels(
            @Param("serviceId") Long serviceId,
            @Param("labelIds") List<Integer> labelIds,
            Pageable pageable);
}
