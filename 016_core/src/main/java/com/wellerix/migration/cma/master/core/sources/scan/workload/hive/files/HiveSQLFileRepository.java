/*
 * Spring Data JPA repository for HiveSQLFile, keyed by HiveSQLFilePK. Derived finders look files
 * up by server, cluster and path. Explicit JPQL and native queries provide paged keyword and label
 * search, either per cluster or per transition, and find files whose location record is missing or
 * whose locationId is unset. The two Stream-returning queries hold an open cursor, so they must
 * run inside a transaction and be closed after use, which the service does with
 * try-with-resources.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFilePK;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveSQLFileRepository extends JpaRepository<HiveSQLFile, HiveSQLFilePK> {

    List<HiveSQLFile> findAllByServerIdAndClusterId(Long serverId, String clusterId);

    List<HiveSQLFile> findAllByServerIdAndClusterIdAndPathIsIn(Long serverId, String clusterId, Collection<String> paths);

    /**
     * Because the return type is Optional, Spring Data returns an empty Optional when no row
     * matches and raises an exception when more than one does.
     */
    Optional<HiveSQLFile> findAllByServerIdAndClusterIdAndPath(Long serverId, String clusterId, String path);

    Page<HiveSQLFile> findAllByServerIdAndClusterId(Long serverId, String clusterId, Pageable pageable);

    /**
     * Single-entity return: Spring Data yields null when nothing matches.
     */
    HiveSQLFile findAllByServerIdAndClusterIdAndPathIs(Long serverId, String clusterId, String path);

    /**
     * The inner joins mean files without any label never match, and DISTINCT keeps a file that has
     * several matching labels from appearing once per label. A null keyword disables the path
     * filter; otherwise the path must contain the keyword, ignoring case. The service calls this
     * only with a non-empty label list.
     */
    @Query("SELECT DISTINCT h FROM HiveSQLFile h inner join h.labelVersions lv inner join lv.label l "
            + "WHERE h.clusterId = :clusterId AND h.serverId = :serverId "
            + "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%'))) "
            + "AND l.id in :labels")
    Page<HiveSQLFile> search(@Param("serverId") Long serverId, @Param("clusterId") String clusterId,
            @Param("keyword") String keyword, @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * No label join here, so unlabeled files are returned as well, which is why the service uses
     * this variant when only a keyword is given.
     */
    @Query("SELECT h FROM HiveSQLFile h "
            + "WHERE h.clusterId = :clusterId AND h.serverId = :serverId "
            + "AND (:keyword is null OR lower(cast(h.path as string)) like lower(concat('%', :keyword,'%')))")
    Page<HiveSQLFile> searchOnlyKeyword(@Param("serverId") Long serverId, @Param("clusterId") String clusterId,
            @Param("keyword") String keyword, Pageable pageable);

    /**
     * Native query scoped to one transition through transition_hive_sql_file. It keeps only
     * CLUSTER_LABEL associations whose label is also linked to the same transition through
     * transition_label. Files with no such label never appear, even without a label filter. When
     * labels is null the COALESCE branch holds and every such label matches. The count query
     * repeats the same joins and counts distinct hashed_path values, so page totals agree with the
     * content.
     */
    @Query(value = "SELECT DISTINCT FILE.* FROM hive_sql_file AS FILE "
            + "INNER JOIN (SELECT * from transition_hive_sql_file WHERE transition_id = :transitionId) AS T "
            + "ON T.hive_sql_file_hashed_path = FILE.hashed_path AND T.hive_sql_file_cluster_id = FILE.cluster_id AND T.hive_sql_file_server_id = FILE.server_id  "
            + "INNER JOIN hive_sql_file_labels AS L " + "ON L.hive_sql_file_hashed_path = FILE.hashed_path "
            + "AND L.hive_sql_file_cluster_id = FILE.cluster_id AND L.hive_sql_file_server_id = FILE.server_id "
            + " AND L.label_type = 'CLUSTER_LABEL' INNER JOIN ( SELECT * "
            + "FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId "
            + ") AS ML ON ML.id = L.label_id "
            + "WHERE T.transition_id = :transitionId AND (:keyword is null OR lower(FILE.path) like lower(concat('%', :keyword,'%'))) AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))", countQuery = "SELECT COUNT(DISTINCT FILE.hashed_path) FROM hive_sql_file AS FILE "
            +
            "INNER JOIN (SELECT * from transition_hive_sql_file WHERE transition_id = :transitionId) AS T " +
            "ON T.hive_sql_file_hashed_path = FILE.hashed_path AND T.hive_sql_file_cluster_id = FILE.cluster_id AND T.hive_sql_file_server_id = FILE.server_id  "
            + "INNER JOIN hive_sql_file_labels AS L " + "ON L.hive_sql_file_hashed_path = FILE.hashed_path "
            + "AND L.hive_sql_file_cluster_id = FILE.cluster_id AND L.hive_sql_file_server_id = FILE.server_id "
            + " AND L.label_type = 'CLUSTER_LABEL' INNER JOIN ( SELECT * "
            + "FROM label AS MTL INNER JOIN transition_label AS LL ON LL.label_id = MTL.id WHERE LL.transition_id = :transitionId "
            + ") AS ML ON ML.id = L.label_id "
            + "WHERE T.transition_id = :transitionId AND (:keyword is null OR lower(FILE.path) like lower(concat('%', :keyword,'%'))) AND ((COALESCE(:labels, '') = '' OR ML.id IN (:labels)))", nativeQuery = true)
    Page<HiveSQLFile> search(@Param("transitionId") Long transitionId, @Param("keyword") String keyword,
            @Param("labels") List<Integer> labels, Pageable pageable);

    /**
     * Finds files through their transitionLabelData association; DISTINCT removes repeats when a
     * file links to the transition more than once.
     */
    @Query("SELECT DISTINCT h " + "FROM HiveSQLFile h inner join h.transitionLabelData t "
            + "WHERE t.id = :transitionId")
    List<HiveSQLFile> findAllByTransitionId(@Param("transitionId") Long transitionId);

    @Query(
      """
      SELECT hsf FROM HiveSQLFile hsf
        WHERE hsf.serverId = :serverId AND hsf.clusterId = :clusterId
          AND (
            (hsf.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlLocationType.HDFS
              AND NOT EXISTS (
                SELECT 1 FROM HdfsLocation h
                WHERE h.clusterId.serverId = hsf.serverId
                  AND h.clusterId.clusterId = hsf.clusterId
                  AND h.path = REPLACE(hsf.path, 'hdfs://', '')
              ))
            OR
            (hsf.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlLocationType.NODE
              AND NOT EXISTS (
                SELECT 1 FROM NodeLocation n
                WHERE n.clusterId.serverId = hsf.serverId
                  AND n.clusterId.clusterId = hsf.clusterId
                  AND n.path = REPLACE(hsf.path, 'local:', '')
              ))
            OR
            (hsf.locationType = com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlLocationType.OZONE
              AND NOT EXISTS (
                SELECT 1 FROM OzoneLocation o
                WHERE o.clusterId.serverId = hsf.serverId
                  AND o.clusterId.clusterId = hsf.clusterId
                  AND o.path = REPLACE(hsf.path, 'o3fs://', '')
              ))
          )
      """)
    Stream<HiveSQLFile> findAllFilesWhereLocationNotExist(
      @Param("serverId") Long serverId, @Param("clusterId") String clusterId);

    /**
     * Returns files whose locationId is null, whether or not a matching location row exists.
     */
    @Query(
      """
      SELECT hsf FROM HiveSQLFile hsf WHERE hsf.serverId = :serverId and hsf.clusterId = :clusterId and hsf.locationId is null
      """
    )
    Stream<HiveSQLFile> findAllWhereLocationIdIsNotSet(
        @Param("serverId") Long serverId, @Param("clusterId") String clusterId
    );

}
