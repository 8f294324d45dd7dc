/*
 * Queries and updates CdeAirflow rows, scoped either by a cluster id plus a server id or by a CDE
 * virtual cluster id. Most list and page queries keep only rows whose scanStatus is ACTIVE. The
 * derived finders, the label queries and the triggeredBy search return rows in any status. The
 * label filters join the airflow's labelVersions and use DISTINCT, so an airflow that matches
 * several labels appears once per page.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeAirflowRepository extends JpaRepository<CdeAirflow, Long> {

    @Query("SELECT a FROM CdeAirflow a WHERE a.clusterId = :clusterId AND a.serverId = :serverId AND a.scanStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus.ACTIVE")
    Page<CdeAirflow> findActiveByClusterIdAndServerId(@Param("clusterId") String clusterId, @Param("serverId") Long serverId, Pageable pageable);

    List<CdeAirflow> findAllByClusterIdAndServerId(String clusterId, Long serverId);

    @Query("SELECT a FROM CdeAirflow a WHERE a.cdeVirtualClusterId = :vcId AND a.scanStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus.ACTIVE")
    Page<CdeAirflow> findActiveByCdeVirtualClusterId(@Param("vcId") Long vcId, Pageable pageable);

    /**
     * There is no scanStatus filter here, unlike findActiveByCdeVirtualClusterId, so inactive
     * airflows with a matching label are returned too.
     */
    @Query("SELECT DISTINCT a FROM CdeAirflow a INNER JOIN a.labelVersions lv WHERE a.cdeVirtualClusterId = :vcId AND lv.labelId IN :labelIds")
    Page<CdeAirflow> findByCdeVirtualClusterIdAndLabels(@Param("vcId") Long vcId, @Param("labelIds") List<Integer> labelIds, Pageable pageable);

    /**
     * Matching is case-insensitive on both name and dagId, so the keyword "Etl" finds a DAG named
     * "daily_etl_load". Unlike search, this query has no label join and no null check on the
     * keyword.
     */
    @Query("SELECT a FROM CdeAirflow a WHERE a.clusterId = :clusterId AND a.serverId = :serverId AND a.scanStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus.ACTIVE " +
            "AND (LOWER(a.name) LIKE LOWER(CONCAT('%', :keyword, '%')) OR LOWER(a.dagId) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<CdeAirflow> searchOnlyKeyword(@Param("clusterId") String clusterId,
                                       @Param("serverId") Long serverId,
                                       @Param("keyword") String keyword,
                                       Pageable pageable);

    /**
     * A null keyword skips the text filter and leaves only the cluster and label match. This query
     * has no scanStatus condition.
     */
    @Query("SELECT DISTINCT a FROM CdeAirflow a INNER JOIN a.labelVersions lv WHERE a.clusterId = :clusterId AND a.serverId = :serverId AND lv.labelId IN :labelIds " +
            "AND (:keyword IS NULL OR LOWER(a.name) LIKE LOWER(CONCAT('%', :keyword, '%')) OR LOWER(a.dagId) LIKE LOWER(CONCAT('%', :keyword, '%')))")
    Page<CdeAirflow> search(@Param("clusterId") String clusterId,
                           @Param("serverId") Long serverId,
                           @Param("keyword") String keyword,
                           @Param("labelIds") List<Integer> labelIds,
                           Pageable pageable);

    /**
     * This is a plain substring test on triggeredBy without LOWER, so its case sensitivity follows
     * the database collation. For dagId "load", any airflow whose triggeredBy contains "load"
     * matches, whatever its scanStatus.
     */
    @Query("SELECT a FROM CdeAirflow a " +
           "WHERE a.clusterId = :clusterId AND a.serverId = :serverId " +
           "AND a.triggeredBy LIKE CONCAT('%', :dagId, '%')")
    List<CdeAirflow> findByTriggeredByContaining(@Param("clusterId") String clusterId,
                                                  @Param("serverId") Long serverId,
                                                  @Param("dagId") String dagId);

    List<CdeAirflow> findByClusterIdAndServerIdAndDagIdIn(String clusterId, Long serverId, Set<String> dagIds);

    List<CdeAirflow> findAllByIdIn(Collection<Long> ids);

    Optional<CdeAirflow> findByClusterIdAndServerIdAndDagId(String clusterId, Long serverId, String dagId);

    Optional<CdeAirflow> findByCdeVirtualClusterIdAndDagId(Long cdeVirtualClusterId, String dagId);

    Optional<CdeAirflow> findByClusterIdAndServerIdAndName(String clusterId, Long serverId, String name);

    List<CdeAirflow> findByClusterIdAndServerIdAndNameIn(String clusterId, Long serverId, Set<String> names);

    @Query("SELECT a FROM CdeAirflow a WHERE a.clusterId = :clusterId AND a.serverId = :serverId AND a.cdeVirtualClusterId IS NULL AND a.scanStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus.ACTIVE")
    List<CdeAirflow> findByClusterIdAndServerIdAndCdeVirtualClusterIdIsNull(@Param("clusterId") String clusterId, @Param("serverId") Long serverId);

    @Query("SELECT a FROM CdeAirflow a WHERE a.clusterId = :clusterId AND a.serverId = :serverId AND a.cdeVirtualClusterId IS NULL AND a.scanStatus = com.wellerix.migration.cma.master.commons.domain.scan.data.ScanStatus.ACTIVE")
    Page<CdeAirflow> findByClusterIdAndServerIdAndCdeVirtualClusterIdIsNull(@Param("clusterId") String clusterId, @Param("serverId") Long serverId, Pageable pageable);

    /**
     * This is a bulk JPQL update. It needs a transaction from the caller and bypasses entity
     * callbacks. Because the persistence context is not cleared, CdeAirflow instances that were
     * already loaded keep their old mappingStatus.
     */
    @Modifying
    @Query("UPDATE CdeAirflow a SET a.mappingStatus = :status WHERE a.id IN :ids")
    void updateMappingStatus(@Param("ids") Collection<Long> ids, @Param("status") MappingStatus status);
}
