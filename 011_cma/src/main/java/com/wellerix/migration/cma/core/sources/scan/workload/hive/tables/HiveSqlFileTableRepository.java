/*
 * Spring Data JPA repository for Hive SQL file table rows keyed by their composite primary key.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileTablePK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSqlFileTableRepository extends JpaRepository<HiveSqlFileTable, HiveSqlFileTablePK> {

    /**
     * Derived query that returns every row whose server id, cluster id and path all match the
     * arguments, or an empty list.
     */
    List<HiveSqlFileTable> findAllBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId,
                                                                            String sourceClusterId, String path);
}
