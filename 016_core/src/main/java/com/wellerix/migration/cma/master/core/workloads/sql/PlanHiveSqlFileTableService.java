/*
 * Lists the tables used in one Hive SQL file of a plan. It resolves the plan's file by path,
 * builds the managed-cluster key from that file's server and cluster ids, and passes the key and
 * stored path, with paging, to HiveSqlFileTableService. The bean is created lazily on first use.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables.HiveSqlFileTableService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Validated
@RequiredArgsConstructor
@Lazy
@Service
public class PlanHiveSqlFileTableService {

    private final HiveSqlFileTableService hiveSqlFileTableService;

    private final PlanHiveSqlService planHiveSqlService;

    public Page<HiveSqlFileTable> getHiveSqlFileTables(@NotNull Long planId, @NotBlank String path, int pageNumber, int pageSize) {
        // Lookup by plan and path; the file supplies the cluster that owns the tables.
        PlanHiveSqlFile planHiveSQLFile = planHiveSqlService.getPlanHiveSQLFile(planId, path);
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(planHiveSQLFile.getServerId())
                .clusterId(planHiveSQLFile.getClusterId())
                .build();
        // Uses the path stored on the plan file rather than the caller's argument.
        return hiveSqlFileTableService.getHiveSqlFileTables(managedClusterId, planHiveSQLFile.getPath(), pageNumber, pageSize);
    }

}
