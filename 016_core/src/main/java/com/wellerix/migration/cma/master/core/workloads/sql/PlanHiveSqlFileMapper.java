/*
 * Turns PlanHiveSqlFile entities into PlanHiveSqlFileView records by copying the plan id, version,
 * server, cluster, path and content one to one; it is a static utility that cannot be
 * instantiated.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;

import java.util.Collection;
import java.util.List;

public class PlanHiveSqlFileMapper {

    private PlanHiveSqlFileMapper() {
    }

    public static List<PlanHiveSqlFileView> toPlanHiveSqlFileViews(Collection<PlanHiveSqlFile> planHiveSqlFiles) {
        // Keeps input order; toList returns an unmodifiable list, and an empty input gives an
        // empty list.
        return planHiveSqlFiles.stream()
                .map(PlanHiveSqlFileMapper::toPlanHiveSqlFileView)
                .toList();
    }

    public static PlanHiveSqlFileView toPlanHiveSqlFileView(PlanHiveSqlFile planHiveSqlFile) {
        return PlanHiveSqlFileView.builder()
                .planId(planHiveSqlFile.getPlanId())
                .planVersionNo(planHiveSqlFile.getPlanVersionNo())
                .serverId(planHiveSqlFile.getServerId())
                .clusterId(planHiveSqlFile.getClusterId())
                .path(planHiveSqlFile.getPath())
                .content(planHiveSqlFile.getContent())
                .build();
    }
}
