/*
 * Spring Data JPA repository for scanned HDFS locations with Long ids. Most lookups are derived
 * queries filtered by the composite cluster key, optionally narrowed by path substring, path
 * prefix, exact path, id list or absence of a parent. Two JPQL searches filter one cluster by a
 * case-insensitive path keyword, one of them also by label names. A native search filters by
 * transition and by labels that belong to that transition.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HdfsLocationRepository extends JpaRepository<HdfsLocation, Long> {
    List<HdfsLocation> findAllBySourceClusterId(SourceClusterPK sourceClusterId);

    /**
     * Derived as a LIKE with the path wrapped in wildcards, so it matches the path anywhere, not
     * just at the start.
     */
    List<HdfsLocation> findAllBySourceClusterIdAndPathIsContaining(SourceClusterPK sourceClusterId, String path);

    Page<HdfsLocation> findAllBySourceClusterId(SourceClusterPK sourceClusterId, Pageable pageable);

    List<HdfsLocation> findAllByIdIsIn(List<Long> ids);

    /**
     * Locations with no parent, i.e. the top level of the stored tree for the cluster.
     */
    List<HdfsLocation> findAllBySourceClusterIdAndParentIdIsNull(SourceClusterPK sourceClusterId);

    /**
     * The inner join on labels drops locations that have no label, and DISTINCT removes the
     * repeats the join creates when one location has several matching labels; a null keyword turns
     * off the path filter.
     */
    @Query("SELECT DISTINCT h FROM HdfsLocation h inner join h.labels l " +
            "WHERE h.sourceClusterId = :sourceClusterId AND " +
            "(:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))" +
            "AND l.name in :labels")
    Page<HdfsLocation> search(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                              @Param("keyword") String keyword, @Param("labels") List<String> labels, Pageable pageRequest);

    /**
     * Case-insensitive substring match on the path, e.g. keyword "Warehouse" matches
     * "/user/hive/warehouse/t1"; no label join, so unlabeled locations are included.
     */
    @Query("SELECT h FROM HdfsLocation h " +
            "WHERE h.sourceClusterId = :sourceClusterId AND " +
            "(:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))")
    Page<HdfsLocation> searchOnlyKeyword(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                                         @Param("keyword") String keyword, Pageable pageRequest);

    /**
     * Spring Data ignores the text between find and By, so this runs as a plain prefix LIKE on the
     * path.
     */
    List<HdfsLocation> findAllSubBySourceClusterIdAndPathStartingWith(SourceClusterPK sourceClusterId, String path);

    /**
     * Returns null when no row has this exact path in the cluster.
     */
    HdfsLocation findBySourceClusterIdAndPath(SourceClusterPK sourceClusterId, String path);

    /**
     * A location qualifies only if it is linked to the transition and has a label that is also
     * linked to the same transition, even when no label filter is given; COALESCE turns a null
     * label list into '' so that condition passes and no name filter applies.
     */
    @Query(nativeQuery = true, value = "SELECT DISTINCT LOCATION.* FROM HDFS_LOCATION AS LOCATION " +
            "INNER JOIN TRANSITION_HDFS_LOCATION AS T ON T.HDFS_LOCATION_ID = LOCATION.ID " +
            "INNER JOIN HDFS_LOCATION_LABELS AS L  ON L.HDFS_LOCATION_ID = LOCATION.ID " +
            "INNER JOIN ( " +
            "SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID " +
            "WHERE LL.TRANSITION_ID = :transitionId ) AS ML ON ML.ID = L.LABEL_ID " +
            "WHERE T.TRANSITION_ID = :transitionId " +
            "AND (:keyword is null OR lower(LOCATION.PATH) " +
            "like lower(concat('%', :keyword,'%'))) " +
            "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels)))",
     countQuery = "SELECT COUNT(DISTINCT LOCATION.ID) FROM HDFS_LOCATION AS LOCATION " +
            "INNER JOIN TRANSITION_HDFS_LOCATION AS T ON T.HDFS_LOCATION_ID = LOCATION.ID " +
            "INNER JOIN HDFS_LOCATION_LABELS AS L  ON L.HDFS_LOCATION_ID = LOCATION.ID " +
            "INNER JOIN ( " +
            "SELECT * FROM LABEL  AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID " +
            "WHERE LL.TRANSITION_ID = :transitionId ) AS ML ON ML.ID = L.LABEL_ID " +
            "WHERE T.TRANSITION_ID = :transitionId " +
            "AND (:keyword is null OR lower(LOCATION.PATH) " +
            "like lower(concat('%', :keyword,'%'))) " +
            "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels)))")
    Page<HdfsLocation> search(@Param("transitionId") Long transitionId,
                              @Param("keyword") String keyword,
                              @Param("labels") List<String> labels,
                              Pageable pageRequest);
}
