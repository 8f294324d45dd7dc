/*
 * Spring Data JPA repository for Oozie job definitions. It offers paged searches scoped either to
 * a server and cluster pair or to a migration transition, plus list lookups by path and by
 * transition label. The three cluster-scoped search queries share the same scope and Hive SQL
 * filter, and differ only in whether they also filter by keyword and labels. The transition search
 * is native SQL with its own count query for paging. OozieJobDefinitionService chooses which
 * method to call.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieJobDefinitionRepository extends JpaRepository<OozieJobDefinition, Long> {

    /**
     * The left join keeps definitions that have no Hive SQL paths when onlyWithHiveSQLFiles is
     * false. When it is true, only definitions with at least one non-null hiveSqlPath remain.
     * DISTINCT removes the duplicate rows the join produces when a definition has several paths.
     */
    @Query("SELECT DISTINCT ojd FROM OozieJobDefinition ojd left join ojd.oozieHiveSQLPaths h " +
            "WHERE ojd.serverId = :serverId " +
            "AND ojd.clusterId = :clusterId " +
            "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )")
    Page<OozieJobDefinition> search(@Param("serverId") Long serverId,
                                    @Param("clusterId") String clusterId,
                                    @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSQLFiles,
                                    Pageable pageable);

    /**
     * Matches the keyword as a case-insensitive substring of path only: a keyword of App matches
     * /wd/myapp/x. A null keyword turns the filter off.
     */
    @Query("SELECT DISTINCT ojd FROM OozieJobDefinition ojd left join ojd.oozieHiveSQLPaths h " +
            "WHERE ojd.serverId = :serverId " +
            "AND ojd.clusterId = :clusterId " +
            "AND (:keyword is null OR lower(cast(ojd.path as string)) like lower(concat('%', :keyword,'%'))) " +
            "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )")
    Page<OozieJobDefinition> searchOnlyKeyword(@Param("serverId") Long serverId,
                                               @Param("clusterId") String clusterId,
                                               @Param("keyword") String keyword,
                                               @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSQLFiles,
                                               Pageable pageable);

    /**
     * Inner joins on label versions and labels mean definitions without any label are never
     * returned. A definition matches if any of its labels is in the list, so labels are ORed, not
     * ANDed.
     */
    @Query("SELECT DISTINCT ojd FROM OozieJobDefinition ojd " +
            "inner join ojd.labelVersions lv " +
            "inner join lv.label l " +
            "left join ojd.oozieHiveSQLPaths h " +
            "WHERE ojd.serverId = :serverId " +
            "AND ojd.clusterId = :clusterId " +
            "AND (:keyword is null OR lower(cast(ojd.path as string)) like lower(concat('%', :keyword,'%')))" +
            "AND l.id in :labels " +
            "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )")
    Page<OozieJobDefinition> search(@Param("serverId") Long serverId,
                                    @Param("clusterId") String clusterId,
                                    @Param("keyword") String keyword,
                                    @Param("labels") List<Integer> labels,
                                    @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSQLFiles,
                                    Pageable pageable);

    /**
     * Exact path matches within one server and cluster; paths with no stored definition are simply
     * absent from the result.
     */
    List<OozieJobDefinition> findAllByServerIdAndClusterIdAndPathIsIn(Long serverId, String clusterId, List<String> paths);

    /**
     * Derived prefix query on path; OozieJobDefinitionService adds a trailing slash to the prefix
     * before calling it.
     */
    List<OozieJobDefinition> findAllByServerIdAndClusterIdAndPathStartingWith(Long serverId, String clusterId, String path);

    /**
     * Returns each definition that has at least one label also assigned to the given transition.
     * The labels table is joined on the composite key of hashed_path, cluster_id and server_id,
     * and DISTINCT collapses definitions matched through several labels.
     */
    @Query(value = "SELECT DISTINCT ojd.* FROM oozie_job_definition as ojd " +
            "INNER JOIN oozie_job_definition_labels as ojdl " +
            "ON ojd.hashed_path = ojdl.oozie_job_definition_hashed_path " +
            "AND ojd.cluster_id = ojdl.oozie_job_definition_cluster_id " +
            "AND ojd.server_id = ojdl.oozie_job_definition_server_id " +
            "INNER JOIN (SELECT * FROM transition_label WHERE transition_id = :transitionId) AS tl " +
            "ON tl.label_id = ojdl.label_id ", nativeQuery = true
    )
    List<OozieJobDefinition> findAllByTransitionId(@Param("transitionId") Long transitionId);

    /**
     * Scopes results to the definitions recorded for the transition and to the transition's source
     * server and cluster. COALESCE(:labels, '') = '' switches the label filter off when labels is
     * null. A keyword matches path, type or name case-insensitively. The count query counts
     * distinct hashed_path values, so the page total counts definitions rather than joined rows.
     */
    @Query(value = "SELECT DISTINCT JD.* FROM oozie_job_definition AS JD " +
            "INNER JOIN (SELECT * FROM oozie_transition_job_definition AS OTJD " +
            "INNER JOIN ( " +
            "SELECT source_server_id, source_cluster_id FROM transition WHERE id = :transitionId " +
            ") " +
            "WHERE OTJD.transition_id = :transitionId) AS T " +
            "ON T.hashed_path = JD.hashed_path AND JD.cluster_id = T.source_cluster_id AND JD.server_id = T.source_server_id " +
            "LEFT JOIN oozie_job_definition_labels AS L ON L.oozie_job_definition_hashed_path = JD.hashed_path " +
            "AND L.oozie_job_definition_cluster_id = JD.cluster_id  AND JD.server_id = L.oozie_job_definition_server_id " +
            "LEFT JOIN label AS MTL ON MTL.id = L.label_id WHERE ((COALESCE(:labels, '') = '' OR MTL.id IN (:labels))) " +
            "AND (:keyword is null OR lower(JD.path) like lower(concat('%', :keyword,'%')) " +
            "OR lower(JD.type) like lower(concat('%', :keyword,'%'))" +
            "OR lower(JD.name) like lower(concat('%', :keyword,'%')) ) "
            , countQuery = "SELECT COUNT(DISTINCT JD.hashed_path) FROM oozie_job_definition AS JD " +
            "INNER JOIN (SELECT * FROM oozie_transition_job_definition AS OTJD " +
            "INNER JOIN ( " +
            "SELECT source_server_id, source_cluster_id FROM transition WHERE id = :transitionId " +
            ") " +
            "WHERE OTJD.transition_id = :transitionId) AS T " +
            "ON T.hashed_path = JD.hashed_path AND JD.cluster_id = T.source_cluster_id AND JD.server_id = T.source_server_id " +
            "LEFT JOIN oozie_job_definition_labels AS L ON L.oozie_job_definition_hashed_path = JD.hashed_path " +
            "AND L.oozie_job_definition_cluster_id = JD.cluster_id  AND JD.server_id = L.oozie_job_definition_server_id " +
            "LEFT JOIN label AS MTL ON MTL.id = L.label_id WHERE ((COALESCE(:labels, '') = '' OR MTL.id IN (:labels))) " +
            "AND (:keyword is null OR lower(JD.path) like lower(concat('%', :keyword,'%')) " +
            "OR lower(JD.type) like lower(concat('%', :keyword,'%'))" +
            "OR lower(JD.name) like lower(concat('%', :keyword,'%')) ) "
            , nativeQuery = true
    )
    Page<OozieJobDefinition> search(@Param("transitionId") Long transitionId,
                                    @Param("keyword") String keyword,
                                    @Param("labels") List<Integer> labels,
                                    Pageable pageable);

}
