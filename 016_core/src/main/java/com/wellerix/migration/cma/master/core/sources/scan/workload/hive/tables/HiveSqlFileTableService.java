/*
 * Service that looks up the tables recorded for one Hive SQL file. It splits the managed cluster
 * key into server id and cluster id and passes them, with the path and a page request, to the
 * repository.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSqlFileTableService {

    private final HiveSqlFileTableRepository hiveSqlFileTableRepository;

    public HiveSqlFileTableService(HiveSqlFileTableRepository hiveSqlFileTableRepository) {
        this.hiveSqlFileTableRepository = hiveSqlFileTableRepository;
    }

    /**
     * Runs the lookup inside a transaction.
     */
    @Transactional
    public Page<HiveSqlFileTable> getHiveSqlFileTables(ManagedClusterPK managedClusterId, String path, int pageNumber, int pageSize) {
        // PageRequest.of rejects a negative page number or a page size below 1. Page 2 with size
        // 20 selects rows 40 to 59 of the matching set.
        return hiveSqlFileTableRepository.findAllByServerIdAndClusterIdAndPath(managedClusterId.getServerId(),
            managedClusterId.getClusterId(), path, PageRequest.of(pageNumber, pageSize));
    }

}
