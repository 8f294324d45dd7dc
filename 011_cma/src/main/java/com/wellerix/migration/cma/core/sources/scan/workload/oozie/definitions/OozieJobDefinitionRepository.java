/*
 * Spring Data JPA repository for Oozie job definitions, keyed by Long, that supplies the queries
 * the definition service chooses between. Three paged JPQL searches filter by source server and
 * cluster, adding a path keyword, label names and a Hive SQL file check. Derived queries look up
 * definitions by exact path or path prefix. Native SQL queries find definitions reached through a
 * transition, either through its labels or through its own job definition list.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieJobDefinitionRepository extends JpaRepository<OozieJobDefinition, Long> {

    /**
     * The left join yields one row per Hive SQL path, and DISTINCT collapses them back to one row
     * per definition. With the flag false, the OR is true and every definition of the server and
     * cluster is kept. With it true, only definitions with at least one non-null Hive SQL path
     * remain.
     */
    @Query("SELECT DISTINCT ojd " + "FROM OozieJobDefinition ojd "
            + "left join ojd.oozieHiveSQLPaths h "
            + "WHERE ojd.sourceServerId = :sourceServerId "
            + "AND ojd.sourceClusterId = :sourceClusterId "
            + "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )"
    )
    Page<OozieJobDefinition> search(@Param("sourceServerId") Long sourceServerId,
            @Param("sourceClusterId") String sourceClusterId,
            @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSqlFiles, Pageable pageable);

    /**
     * The keyword is a case-insensitive substring match on the path. For example, "etl" matches
     * "/user/ETL/wf.xml". A null keyword disables this filter.
     */
    @Query("SELECT DISTINCT ojd " + "FROM OozieJobDefinition ojd "
            + "left join ojd.oozieHiveSQLPaths h "
            + "WHERE ojd.sourceServerId = :sourceServerId "
            + "AND ojd.sourceClusterId = :sourceClusterId "
            + "AND (:keyword is null OR lower(cast(ojd.path as string)) like lower(concat('%', :keyword,'%'))) "
            + "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )"
    )
    Page<OozieJobDefinition> searchOnlyKeyword(@Param("sourceServerId") Long sourceServerId,
            @Param("sourceClusterId") String sourceClusterId, @Param("keyword") String keyword,
            @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSqlFiles, Pageable pageable);

    /**
     * The inner join on labels drops definitions that have no labels. A definition is kept if any
     * of its label names is in the given list. DISTINCT removes the duplicates produced by several
     * matching labels or Hive paths.
     */
    @Query("SELECT DISTINCT ojd " + "FROM OozieJobDefinition ojd "
            + "inner join ojd.labels l "
            + "left join ojd.oozieHiveSQLPaths h "
            + "WHERE ojd.sourceServerId = :sourceServerId "
            + "AND ojd.sourceClusterId = :sourceClusterId "
            + "AND (:keyword is null OR lower(cast(ojd.path as string)) like lower(concat('%', :keyword,'%')))"
            + "AND l.name in :labels "
            + "AND (:onlyWithHiveSQLFiles = FALSE OR h.hiveSqlPath is not null )"
    )
    Page<OozieJobDefinition> search(@Param("sourceServerId") Long sourceServerId,
            @Param("sourceClusterId") String sourceClusterId,
            @Param("keyword") String keyword, @Param("labels") List<String> labels,
            @Param("onlyWithHiveSQLFiles") boolean onlyWithHiveSqlFiles, Pageable pageable);

    /**
     * Spring Data derives this query from the method name: an exact path match against any entry
     * in the list.
     */
    List<OozieJobDefinition> findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(Long sourceServerId,
                                                                                  String sourceClusterId, List<String> paths);

    /**
     * Prefix match on the path. The service passes directories with a trailing slash.
     */
    List<OozieJobDefinition> findAllBySourceServerIdAndSourceClusterIdAndPathStartingWith(Long sourceServerId,
                                                                                          String sourceClusterId, String path);

    /**
     * Joins each definition to its label rows through the three-part key of path, cluster id and
     * server id. It keeps definitions carrying any label attached to the given transition.
     */
    @Query(value =
                "SELECT DISTINCT ojd.* " +
                "FROM OOZIE_JOB_DEFINITION as ojd " +
                "INNER JOIN OOZIE_JOB_DEFINITION_LABELS as ojdl " +
                "ON ojd.PATH = ojdl.OOZIE_JOB_DEFINITION_PATH AND ojd.SOURCE_CLUSTER_ID = ojdl.OOZIE_JOB_DEFINITION_SOURCE_CLUSTER_ID AND ojd.SOURCE_SERVER_ID = ojdl.OOZIE_JOB_DEFINITION_SOURCE_SERVER_ID " +
                "INNER JOIN (SELECT * FROM TRANSITION_LABEL WHERE TRANSITION_ID = :transitionId) AS tl " +
                "ON tl.LABEL_ID = ojdl.LABEL_ID ",
                nativeQuery = true)
    List<OozieJobDefinition> findAllByTransitionId(@Param("transitionId") final Long transitionId);

    /**
     * The inner subquery picks the transition row by id and joins it without an ON clause, which
     * attaches that transition's server and cluster ids to each of its job definition rows. Labels
     * are left-joined, so unlabelled definitions still pass when no label filter is given. A null
     * label list makes COALESCE yield '' and disables the label test. The keyword matches the
     * path, type or name, ignoring case.
     */
    @Query(value =
                "SELECT DISTINCT JD.* " +
                "FROM OOZIE_JOB_DEFINITION AS JD " +
                "INNER JOIN (SELECT * FROM OOZIE_TRANSITION_JOB_DEFINITION AS OTJD " +
                "INNER JOIN ( SELECT SOURCE_SERVER_ID, SOURCE_CLUSTER_ID FROM TRANSITION WHERE ID = :transitionId ) " +
                "WHERE OTJD.TRANSITION_ID = :transitionId) AS T " +
                "ON T.PATH = JD.PATH AND JD.SOURCE_CLUSTER_ID = T.SOURCE_CLUSTER_ID AND JD.SOURCE_SERVER_ID = T.SOURCE_SERVER_ID " +
                "LEFT JOIN OOZIE_JOB_DEFINITION_LABELS AS L ON L.OOZIE_JOB_DEFINITION_PATH = JD.PATH AND L.OOZIE_JOB_DEFINITION_SOURCE_CLUSTER_ID = JD.SOURCE_CLUSTER_ID  AND JD.SOURCE_SERVER_ID = L.OOZIE_JOB_DEFINITION_SOURCE_SERVER_ID " +
                "LEFT JOIN LABEL AS MTL ON MTL.ID = L.LABEL_ID " +
                "WHERE ((COALESCE(:labels, '') = '' OR MTL.NAME IN (:labels))) AND (:keyword is null OR lower(JD.PATH) like lower(concat('%', :keyword,'%')) OR lower(JD.TYPE) like lower(concat('%', :keyword,'%'))" +
                "OR lower(JD.NAME) like lower(concat('%', :keyword,'%')) ) ",
                countQuery =
                        "SELECT COUNT(DISTINCT JD.PATH) " +
                        "FROM OOZIE_JOB_DEFINITION AS JD " +
                        "INNER JOIN (SELECT * FROM OOZIE_TRANSITION_JOB_DEFINITION AS OTJD " +
                        "INNER JOIN ( SELECT SOURCE_SERVER_ID, SOURCE_CLUSTER_ID FROM TRANSITION WHERE ID = :transitionId ) " +
                        "WHERE OTJD.TRANSITION_ID = :transitionId) AS T " +
                        "ON T.PATH = JD.PATH AND JD.SOURCE_CLUSTER_ID = T.SOURCE_CLUSTER_ID AND JD.SOURCE_SERVER_ID = T.SOURCE_SERVER_ID " +
                        "LEFT JOIN OOZIE_JOB_DEFINITION_LABELS AS L ON L.OOZIE_JOB_DEFINITION_PATH = JD.PATH AND L.OOZIE_JOB_DEFINITION_SOURCE_CLUSTER_ID = JD.SOURCE_CLUSTER_ID  AND JD.SOURCE_SERVER_ID = L.OOZIE_JOB_DEFINITION_SOURCE_SERVER_ID " +
                        "LEFT JOIN LABEL AS MTL ON MTL.ID = L.LABEL_ID " +
                        "WHERE ((COALESCE(:labels, '') = '' OR MTL.NAME IN (:labels))) AND (:keyword is null OR lower(JD.PATH) like lower(concat('%', :keyword,'%')) OR lower(JD.TYPE) like lower(concat('%', :keyword,'%'))" +
                        "OR lower(JD.NAME) like lower(concat('%', :keyword,'%')) ) ",
                nativeQuery = true)
    Page<OozieJobDefinition> search(@Param("transitionId") Long transitionId,
                                    @Param("keyword") String keyword,
                                    @Param("labels") List<String> labels,
                                    Pageable pageable);
}
