/*
 * Spring Data JPA repository for HdfsLocation rows keyed by Long ids. Derived query methods filter
 * by source cluster, path text, id lists and missing RM policy. Two JPQL queries give paged search
 * by path keyword, with or without labels.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HdfsLocationRepository extends JpaRepository<HdfsLocation, Long> {
    List<HdfsLocation> findAllBySourceClusterId(SourceClusterPK sourceClusterId);
    /**
     * PathIsContaining becomes a SQL LIKE '%path%', so a path of tmp matches /tmp/a and /data/tmp.
     */
    List<HdfsLocation> findAllBySourceClusterIdAndPathIsContaining(SourceClusterPK sourceClusterId, String path);
    Page<HdfsLocation> findAllBySourceClusterId(SourceClusterPK sourceClusterId, Pageable pageable);
    List<HdfsLocation> findAllByIdIsIn(List<Long> id);

    /**
     * Only ids from the list whose rmPolicyId is null are returned.
     */
    List<HdfsLocation> findAllByRmPolicyIdIsNullAndIdIsIn(List<Long> id);

    /**
     * The inner join drops locations with no labels at all, and DISTINCT is needed because one
     * location matching two labels would otherwise appear twice. A null keyword turns off the path
     * filter; otherwise matching is a case-insensitive substring, so Data matches /user/data/x.
     */
    @Query("SELECT DISTINCT h FROM HdfsLocation h " +
            "inner join h.labels l " +
            "WHERE h.sourceClusterId = :sourceClusterId " +
            "AND (:keyword is null OR lower(h.path) like lower(concat('%', :keyword,'%')))" +
            "AND l.name in :labels")
    Page<HdfsLocation> search(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                              @Param("keyword") String keyword,
                              @Param("labels") List<String> labels,
                              Pageable pageable);

    /**
     * Same keyword filter as search, without the label join, so locations without labels are
     * included.
     */
    @Query("SELECT h FROM HdfsLocation h " +
            "WHERE h.sourceClusterId = :sourceClusterId " +
            "AND (:keyword is null OR lower(h.path) like lower(concat('%', :keyword,'%')))"
    )
    Page<HdfsLocation> searchOnlyKeyword(@Param("sourceClusterId") SourceClusterPK sourceClusterId,
                              @Param("keyword") String keyword, Pageable pageable);

    /**
     * A plain prefix match, so /a returns /a itself, /a/b and also /ab.
     */
    List<HdfsLocation> findAllSubBySourceClusterIdAndPathStartingWith(SourceClusterPK sourceClusterId, String path);

}
