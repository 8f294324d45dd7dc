package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieHiveSqlRepository extends JpaRepository<OozieHiveSqlPath, Long> {

    String HIVE_SQL_PATHS_QUERY = "SELECT new OozieHiveSqlPath(" +
            "ohp.serverId, " +
            "ohp.clusterId, " +
            "ohp.workflowPath, " +
            "ohp.hiveSqlPath, " +
            "hsf is not null" +
            ") FROM OozieHiveSqlPath ohp " +
            "left join HiveSQLFile hsf ON ohp.hiveSqlPath = hsf.path AND ohp.serverId = hsf.serverId AND ohp.clusterId = hsf.clusterId " +
            "WHERE ohp.serverId = :serverId " +
            "AND ohp.clusterId = :clusterId " +
            "AND (:keyword is null OR lower(cast(ohp.workflowPath as string)) like lower(concat('%', :keyword, '%')) " +
            "OR lower(cast(ohp.hiveSqlPath as string)) like lower(concat('%', :keyword, '%')))";

    /**
     * The left join keeps every path row, matched or not. Analyzed is true only when a HiveSQLFile
     * has the same path, server and cluster. Several matching files repeat the path row. A null
     * keyword matches every row; otherwise it is a case-insensitive substring of the workflow or
     * the Hive SQL path.
     */
    @Query(value = HIVE_SQL_PATHS_QUERY)
    List<OozieHiveSqlPath> findAllByServerIdAndClusterId(@Param("serverId") Long serverId,
                                                              @Param("clusterId") String clusterId,
                                                              @Param("keyword") String keyword);

    /**
     * As above, but only for workflows whose job definition carries one of the label ids.
     */
    @Query(value = HIVE_SQL_PATHS_QUERY + " " +
            "AND ohp.workflowHashedPath IN (SELECT ojd.hashedPath FROM OozieJobDefinition ojd " +
            "inner join ojd.labelVersions lv inner join lv.label l " +
            "WHERE ojd.serverId = :serverId AND ojd.clusterId = :clusterId AND l.id in :labels)")
    List<OozieHiveSqlPath> search(@Param("serverId") Long serverId,
                                  @Param("clusterId") String clusterId,
                                  @Param("keyword") String keyword,
                                  @Param("labels") List<Integer> labels);

}
