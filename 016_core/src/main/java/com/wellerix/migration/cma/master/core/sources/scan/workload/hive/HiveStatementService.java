/*
 * Service layer between the REST resource and HiveSQLFileService. It fetches a filtered, paged set
 * of Hive SQL files for a managed cluster and transition and maps the result to HiveSQLFileView
 * objects with HiveSQLFileMapper.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileMapper;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileView;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class HiveStatementService {
    private final HiveSQLFileService hiveSQLFileService;

    @Transactional
    public Page<HiveSQLFileView> getHiveSQLFileViews(ManagedClusterPK managedClusterId,
                                                     Long transitionId,
                                                     int requestedPage,
                                                     int pageSize,
                                                     String keyword,
                                                     List<Integer> labels) {
        return HiveSQLFileMapper.toHiveSQLFileViews(hiveSQLFileService.getHiveSQLFileViews(managedClusterId,
                transitionId,
                requestedPage,
                pageSize,
                keyword,
                labels));
    }
}
