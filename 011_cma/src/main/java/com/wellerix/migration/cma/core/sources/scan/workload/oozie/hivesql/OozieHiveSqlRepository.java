package com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieHiveSqlRepository extends JpaRepository<OozieHiveSqlPath, Long> {

    /**
     * The left join keeps every path row. analyzed is true only when a HiveSQLFile has the same
     * path, server and cluster. Several matching files repeat the path row. The constructor
     * expression needs an OozieHiveSqlPath constructor taking these five values in this order.
     */
    @Query("SELECT new OozieHiveSqlPath(ohp.sourceServerId, ohp.sourceClusterId, ohp.workflowPath, ohp.hiveSqlPath, hsf is not null) " +
            "FROM OozieHiveSqlPath ohp left join HiveSQLFile hsf ON ohp.hiveSqlPath = hsf.path " +
            "AND ohp.sourceServerId = hsf.sourceServerId AND ohp.sourceClusterId = hsf.sourceClusterId " +
            "WHERE ohp.sourceServerId = :sourceServerId AND ohp.sourceClusterId = :sourceClusterId")
    List<OozieHiveSqlPath> findAllBySourceServerIdAndSourceClusterId(@Param("sourceServerId") Long sourceServerId,
                                                                     @Param("sourceClusterId") String sourceClusterId);

}
