/*
 * Spring Data JPA repository for HiveDatabase entities keyed by a Long id. Most lookups are scoped
 * to one ClusterPK and are derived from the method names. One JPQL query returns only ids, and
 * another resolves where each named database's data goes under a given migration plan version.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.core.metadata.hive.DatabaseNewLocationView;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveDatabaseRepository extends JpaRepository<HiveDatabase, Long> {

    List<HiveDatabase> findByClusterId(ClusterPK clusterId);

    Page<HiveDatabase> findAllByClusterId(ClusterPK clusterId, Pageable pageRequest);

    Optional<HiveDatabase> findByClusterIdAndName(ClusterPK clusterId, String name);

    /**
     * Selects only the id column, so a missing name in that cluster gives an empty Optional
     * instead of an entity.
     */
    @Query("SELECT h.id FROM HiveDatabase h WHERE h.name = :name AND h.clusterId = :clusterId")
    Optional<Long> findDatabaseIdByNameAndClusterId(@Param("name") String name,
                                                      @Param("clusterId") ClusterPK clusterId);

    /**
     * Derived query: the name must be one of databaseNames and the cluster must equal clusterId.
     */
    List<HiveDatabase> findByNameInAndClusterId(List<String> databaseNames, ClusterPK clusterId);

    /**
     * Matches on the stored locationPath, not on locationUri, within one cluster.
     */
    List<HiveDatabase> findByClusterIdAndLocationPathIn(ClusterPK clusterId, Collection<String> locationPaths);

    /**
     * For each named database in the cluster, it follows the database's locationPath to an
     * HdfsLocation in the same cluster. From there it finds an HDFS_DATA source mapping for the
     * given plan id and version. If the mapping target is HDFS, that path is used; otherwise an
     * Ozone target path is built as '/' + serviceId + '/' + volume + '/' + bucket + ozone path.
     * LEFT JOINs keep databases that have no location or mapping, and DISTINCT removes duplicate
     * rows.
     */
    @Query("""
            SELECT DISTINCT new com.wellerix.migration.cma.master.core.metadata.hive.DatabaseNewLocationView(
                hd.id, hd.name,
                coalesce(th.path, concat('/', tv.serviceId, '/', tv.name, '/', tb.name, toz.path)))
            FROM HiveDatabase hd
              LEFT JOIN HdfsLocation hl ON hd.locationPath = hl.path
                  AND hl.clusterId = :clusterId
              LEFT JOIN StructureMapping sm ON sm.sourceLocationId = hl.id
                  AND sm.sourceRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.planId = :planId AND sm.planVersionNo = :planVersionNo
              LEFT JOIN HdfsLocation th ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA
                  AND sm.targetLocationId = th.id
              LEFT JOIN OzoneLocation toz ON sm.targetRoleType = com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA
                  AND sm.targetLocationId = toz.id
              LEFT JOIN BucketNamespace tb ON toz.bucketNamespaceId = tb.id
              LEFT JOIN VolumeNamespace tv ON tb.volumeNamespaceId = tv.id
            WHERE hd.clusterId = :clusterId AND hd.name IN :databaseNames
            """)
    List<DatabaseNewLocationView> findDatabaseNewLocations(@Param("planId") Long planId,
                                                             @Param("planVersionNo") Integer planVersionNo,
                                                             @Param("clusterId") ClusterPK clusterId,
                                                             @Param("databaseNames") List<String> databaseNames);
}
