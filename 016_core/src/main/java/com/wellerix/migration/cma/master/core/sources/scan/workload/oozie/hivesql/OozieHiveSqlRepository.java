package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OozieHiveSqlRepository extends JpaRepository<OozieHiveSqlPath, Long> {

    /**
     * The left join keeps every path row, matched or not. Analyzed is true only when a HiveSQLFile
     * has the same path, server and cluster. Several matching files repeat the path row.
     */
    @Query(value = "SELECT new OozieHiveSqlPath(" +
            "ohp.serverId, " +
            "ohp.clusterId, " +
            "ohp.workflowPath, " +
            "ohp.hiveSqlPath, " +
            "hsf is not null" +
            ") FROM OozieHiveSqlPath ohp " +
            "left join HiveSQLFile hsf ON ohp.hiveSqlPath = hsf.path AND ohp.serverId = hsf.serverId AND ohp.clusterId = hsf.clusterId " +
            "WHERE ohp.serverId = :serverId " +
            "AND ohp.clusterId = :clusterId")
    List<OozieHiveSqlPath> findAllByServerIdAndClusterId(@Param("serverId") Long serverId,
                                                              @Param("clusterId") String clusterId);

}
