/*
 * Fronts the Hive SQL workload service for plan-level operations: creating workloads from cluster
 * labels, refreshing them against the plan's label versions, branching them into a new plan
 * version, and deleting a version. The Hive SQL service is set through a @Lazy setter, not the
 * constructor. It is therefore null until Spring calls the setter, and it is resolved only on
 * first use.
 */
package com.wellerix.migration.cma.master.core.workloads;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionService;
import com.wellerix.migration.cma.master.core.workloads.sql.PlanHiveSqlService;

import jakarta.validation.constraints.NotNull;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Validated
@RequiredArgsConstructor
@Service
@Lazy
public class PlanWorkloadService {
    private final PlanLabelVersionService planLabelVersionService;

    private final ApplicationEventPublisher applicationEventPublisher;

    private PlanHiveSqlService planHiveSqlService;

    @Autowired
    public void setPlanSparkAppExecutionService(@Lazy PlanHiveSqlService planHiveSqlService) {
        this.planHiveSqlService = planHiveSqlService;
    }

    public void createWorkloadsFromClusterLabels(@NotNull Plan plan) {
        planHiveSqlService.createHiveSqlFilesFromClusterLabels(plan);
    }

    public void refreshWorkloads(@NotNull Plan plan) {
        // The refresh compares the plan against its current label versions. An SSE event carrying
        // only the plan id is published only when the Hive SQL service reports a change, so
        // clients get no event for a refresh that changed nothing.
        Set<PlanLabelVersion> labelVersions = planLabelVersionService.getPlanLabelVersionsByPlan(plan);
        boolean refreshNeeded = planHiveSqlService.refreshHiveSqlFiles(plan, labelVersions);
        if (refreshNeeded) {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.PLAN_WORKLOADS_REFRESHED)
                    .payload(plan.getId())
                    .build());
        }
    }

    public void createNewVersion(@NotNull Plan plan, @NotNull Integer newPlanVersion,
            @NotNull Set<PlanLabelVersion> selectedPlanLabelVersions) {
        // A null selection is treated as empty, and each label version is reduced to its labelId
        // and labelVersionNo key. Collecting into a Set drops entries that map to equal keys.
        Set<LabelVersionPK> selectedLabelVersionIds = Optional.ofNullable(selectedPlanLabelVersions)
                .orElse(Set.of()).stream()
                .map(labelVersion -> new LabelVersionPK(labelVersion.getLabelId(),
                        labelVersion.getLabelVersionNo()))
                .collect(Collectors.toSet());

        planHiveSqlService.createNewPlanVersion(plan, newPlanVersion, selectedLabelVersionIds);
    }

    public void deletePlanVersion(@NotNull Long planId, @NotNull Integer latestVersionNo) {
        planHiveSqlService.deleteByPlanVersion(planId, latestVersionNo);
    }
}
