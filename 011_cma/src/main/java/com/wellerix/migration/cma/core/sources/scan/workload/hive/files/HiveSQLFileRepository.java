/*
 * Spring Data JPA repository for HiveSQLFile rows keyed by HiveSQLFilePK. Derived finders select
 * files by source server and cluster ids, optionally narrowed by one path or a list of paths.
 * Three explicit queries search by path keyword: one requires a matching label, one ignores
 * labels, and a native one is scoped to a transition.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFilePK;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveSQLFileRepository extends JpaRepository<HiveSQLFile, HiveSQLFilePK> {

    List<HiveSQLFile> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);

    List<HiveSQLFile> findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(Long sourceId, String clusterId, List<String> paths);

    /**
     * Despite the findAll name, this returns at most one file as an Optional, and Spring Data
     * raises an exception if more than one row matches.
     */
    Optional<HiveSQLFile> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceId, String clusterId, String path);

    Page<HiveSQLFile> findAllBySourceServerIdAndSourceClusterId(Long srcServerId, String srcClusterId, Pageable pageable);

    /**
     * Same lookup as the Optional variant, except that a missing file comes back as null.
     */
    HiveSQLFile findAllBySourceServerIdAndSourceClusterIdAndPathIs(Long sourceId, String clusterId, String path);

    /**
     * The inner join on labels drops files without labels and repeats a file once per matching
     * label, which DISTINCT collapses back to one row. A null keyword disables the path filter.
     * Otherwise the match is a case-insensitive substring, so keyword etl finds
     * /jobs/ETL_daily.sql.
     */
    @Query(value = "SELECT DISTINCT h FROM HiveSQLFile h inner join h.labels l WHERE h.sourceClusterId = :sourceClusterId AND h.sourceServerId = :sourceServerId " +
            "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))" +
            "AND l.name in :labels")
    Page<HiveSQLFile> search(@Param("sourceServerId") Long srcSrvId,
                             @Param("sourceClusterId") String srcClusterId,
                             @Param("keyword") String keyword,
                             @Param("labels") List<String> labels,
                             Pageable pageable);

    /**
     * Without the label join, files that have no labels are also returned.
     */
    @Query(value = "SELECT h FROM HiveSQLFile h WHERE h.sourceClusterId = :sourceClusterId AND h.sourceServerId = :sourceServerId " +
            "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))")
    Page<HiveSQLFile> searchOnlyKeyword(@Param("sourceServerId") Long srcSrvId,
                                        @Param("sourceClusterId") String srcClusterId,
                                        @Param("keyword") String keyword,
                                        Pageable pageable);

    /**
     * Because both joins are inner, a file must be linked to the transition in
     * TRANSITION_HIVE_SQL_FILE and carry at least one label that is itself linked to the same
     * transition. When labels is null, COALESCE yields an empty string and the name filter is
     * skipped. The label join can return a file more than once, so the count query counts distinct
     * path, cluster and server triples to match the DISTINCT rows on the page.
     */
    @Query(value = "SELECT DISTINCT FILE.* FROM HIVE_SQL_FILE AS FILE " +
            "INNER JOIN (SELECT * from TRANSITION_HIVE_SQL_FILE WHERE TRANSITION_ID = :transitionId) AS T ON T.HIVE_SQL_FILE_PATH = FILE.PATH AND T.HIVE_SQL_FILE_SOURCE_CLUSTER_ID = FILE.SOURCE_CLUSTER_ID AND T.HIVE_SQL_FILE_SOURCE_SERVER_ID = FILE.SOURCE_SERVER_ID  " +
            "INNER JOIN HIVE_SQL_FILE_LABELS AS L  " +
            "ON L.HIVE_SQL_FILE_PATH = FILE.PATH AND L.HIVE_SQL_FILE_SOURCE_CLUSTER_ID = FILE.SOURCE_CLUSTER_ID AND L.HIVE_SQL_FILE_SOURCE_SERVER_ID = FILE.SOURCE_SERVER_ID  " +
            "INNER JOIN ( SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID WHERE LL.TRANSITION_ID = :transitionId ) AS ML ON ML.ID = L.LABEL_ID " +
            "WHERE T.TRANSITION_ID = :transitionId AND (:keyword is null OR lower(FILE.PATH) like lower(concat('%', :keyword,'%'))) " +
            "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels)))",
            countQuery = "SELECT COUNT(*) FROM (SELECT DISTINCT FILE.PATH, FILE.SOURCE_CLUSTER_ID, FILE.SOURCE_SERVER_ID FROM HIVE_SQL_FILE AS FILE " +
                    "INNER JOIN (SELECT * from TRANSITION_HIVE_SQL_FILE WHERE TRANSITION_ID = :transitionId) AS T ON T.HIVE_SQL_FILE_PATH = FILE.PATH AND T.HIVE_SQL_FILE_SOURCE_CLUSTER_ID = FILE.SOURCE_CLUSTER_ID AND T.HIVE_SQL_FILE_SOURCE_SERVER_ID = FILE.SOURCE_SERVER_ID  " +
                    "INNER JOIN HIVE_SQL_FILE_LABELS AS L  " +
                    "ON L.HIVE_SQL_FILE_PATH = FILE.PATH AND L.HIVE_SQL_FILE_SOURCE_CLUSTER_ID = FILE.SOURCE_CLUSTER_ID AND L.HIVE_SQL_FILE_SOURCE_SERVER_ID = FILE.SOURCE_SERVER_ID  " +
                    "INNER JOIN ( SELECT * FROM LABEL AS MTL INNER JOIN TRANSITION_LABEL AS LL ON LL.LABEL_ID = MTL.ID WHERE LL.TRANSITION_ID = :transitionId ) AS ML ON ML.ID = L.LABEL_ID " +
                    "WHERE T.TRANSITION_ID = :transitionId AND (:keyword is null OR lower(FILE.PATH) like lower(concat('%', :keyword,'%'))) " +
                    "AND ((COALESCE(:labels, '') = '' OR ML.NAME IN (:labels)))) AS DISTINCT_FILES",
            nativeQuery = true)
    Page<HiveSQLFile> search(@Param("transitionId") Long transitionId,
                             @Param("keyword") String keyword,
                             @Param("labels") List<String> labels,
                             Pageable pageable);

    /**
     * Returns files that have a transitionLabelData entry whose id equals the given transition id.
     */
    @Query(value = "SELECT DISTINCT h FROM HiveSQLFile h inner join h.transitionLabelData t WHERE t.id = :transitionId")
    List<HiveSQLFile> findAllByTransitionId(@Param("transitionId") Long transitionId);
}
