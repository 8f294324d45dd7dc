/*
 * Spring Data repository for CDE services scoped by cluster ID and server ID. It lists a scope
 * paged or whole, deletes a whole scope and finds one service by its service ID. It also pages
 * through the services whose Airflow jobs carry given labels.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeService;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeServiceRepository extends JpaRepository<CdeService, Long> {
    /**
     * The paged variant runs an extra count query to fill the page total; the unpaged one returns
     * every match.
     */
    Page<CdeService> findByClusterIdAndServerId(String clusterId, Long serverId, Pageable pageable);

    List<CdeService> findByClusterIdAndServerId(String clusterId, Long serverId);

    /**
     * In a derived delete, Spring Data loads the matching services and removes each one, so the
     * call needs an active transaction.
     */
    void deleteByClusterIdAndServerId(String clusterId, Long serverId);

    /**
     * More than one service with this service ID in the scope makes the call throw instead of
     * returning one.
     */
    Optional<CdeService> findByClusterIdAndServerIdAndServiceId(String clusterId, Long serverId, String serviceId);

    /**
     * Finds CDE services that have at least one Airflow job (in any of their virtual clusters)
     * with at least one label matching any of the given label IDs.
     */
    @Query("SELECT DISTINCT s FROM CdeService s " +
            "WHERE s.clusterId = :clusterId AND s.serverId = :serverId " +
            "AND EXISTS (" +
            "SELECT 1 FROM CdeVirtualCluster vc " +
            "  JOIN CdeAirflow a ON a.cdeVirtualClusterId = vc.id " +
            "  JOIN a.labelVersions lv " +
            "  WHERE vc.cdeServiceId = s.id AND lv.labelId IN :labelIds" +
            ")")
    Page<CdeService> findByClusterIdAndServerIdAndLabels(
            @Param("clusterId") String clusterId,
            @Param("serverId") Long serverId,
            @Param("labelIds") List<Integer> labelIds,
            Pageable pageable);
}
