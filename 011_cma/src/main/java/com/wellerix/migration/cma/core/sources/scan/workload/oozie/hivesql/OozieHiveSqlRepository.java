package com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieHiveSqlRepository extends JpaRepository<OozieHiveSqlPath, Long> {

    String HIVE_SQL_PATHS_QUERY = "SELECT new OozieHiveSqlPath(ohp.sourceServerId, ohp.sourceClusterId, ohp.workflowPath, ohp.hiveSqlPath, hsf is not null) " +
            "FROM OozieHiveSqlPath ohp left join HiveSQLFile hsf ON ohp.hiveSqlPath = hsf.path " +
            "AND ohp.sourceServerId = hsf.sourceServerId AND ohp.sourceClusterId = hsf.sourceClusterId " +
            "WHERE ohp.sourceServerId = :sourceServerId AND ohp.sourceClusterId = :sourceClusterId " +
            "AND (:keyword is null OR lower(cast(ohp.workflowPath as string)) like lower(concat('%', :keyword, '%')) " +
            "OR lower(cast(ohp.hiveSqlPath as string)) like lower(concat('%', :keyword, '%')))";

    /**
     * The left join keeps every path row. analyzed is true only when a HiveSQLFile has the same
     * path, server and cluster. Several matching files repeat the path row. The constructor
     * expression needs an OozieHiveSqlPath constructor taking these five values in this order. A
     * null keyword matches every row; otherwise it is a case-insensitive substring of the workflow
     * or the Hive SQL path.
     */
    @Query(HIVE_SQL_PATHS_QUERY)
    List<OozieHiveSqlPath> findAllBySourceServerIdAndSourceClusterId(@Param("sourceServerId") Long sourceServerId,
                                                                     @Param("sourceClusterId") String sourceClusterId,
                                                                     @Param("keyword") String keyword);

    /**
     * As above, but only for workflows whose job definition carries one of the label names.
     */
    @Query(HIVE_SQL_PATHS_QUERY + " " +
            "AND ohp.workflowPath IN (SELECT ojd.path FROM OozieJobDefinition ojd inner join ojd.labels l " +
            "WHERE ojd.sourceServerId = :sourceServerId AND ojd.sourceClusterId = :sourceClusterId AND l.name in :labels)")
    List<OozieHiveSqlPath> search(@Param("sourceServerId") Long sourceServerId,
                                  @Param("sourceClusterId") String sourceClusterId,
                                  @Param("keyword") String keyword,
                                  @Param("labels") List<String> labels);

}
