/*
 * Spring Data repository for Hive SQL file table entities, whose identifier is the composite key
 * type HiveSqlFileTablePK.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTablePK;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSqlFileTableRepository extends JpaRepository<HiveSqlFileTable, HiveSqlFileTablePK> {

    /**
     * Spring Data derives the query from the method name, matching all three properties by
     * equality and applying the pageable's offset and limit.
     */
    Page<HiveSqlFileTable> findAllByServerIdAndClusterIdAndPath(Long serverId, String clusterId, String path, Pageable pageable);
}
