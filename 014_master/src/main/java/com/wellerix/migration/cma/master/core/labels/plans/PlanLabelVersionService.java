/*
 * Manages the numbered versions of plan labels: it creates them, fills them by import or by
 * copying, and looks them up, counts or deletes them through the repository. A new version number
 * is the highest stored number for the label plus one. Each new version is saved and flushed, then
 * attached to the in-memory label as its latest version. Item handling is passed to
 * PlanLabelAssignmentService: importLabelVersion feeds it the items of a cluster label's latest
 * version, and createNewLabelVersion has it copy an existing version's items into the new one.
 * Lookups and deletes are keyed by plan id and plan version number.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.plans.assignments.PlanLabelAssignmentService;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Service
@Slf4j
@Validated
@RequiredArgsConstructor
public class PlanLabelVersionService {

    /**
     * The only final field, so the Lombok-generated constructor takes just the repository.
     */
    private final PlanLabelVersionRepository planLabelVersionRepository;

    /**
     * Kept out of the constructor and set through the setter below instead, so it stays null if
     * this class is built by hand without calling the setter.
     */
    private PlanLabelAssignmentService planLabelAssignmentService;

    @Autowired
    public void setPlanLabelAssignmentService(@Lazy PlanLabelAssignmentService planLabelAssignmentService) {
        this.planLabelAssignmentService = planLabelAssignmentService;
    }

    /**
     * Creates version 1 of a label that has no stored versions and ties it to the plan's latest
     * version number. If any version is already stored, the next number is above 1 and an
     * IllegalStateException is thrown; importLabelVersion relies on this to reject labels that are
     * not new.
     */
    public PlanLabelVersion createInitialVersion(final @NotNull PlanLabel planLabel) {
        final Integer nextVersion = getNextVersion(planLabel);
        if (nextVersion > 1) {
            throw new IllegalStateException("Initial version can only be created for new labels");
        }
        return createPlanLabelVersion(planLabel, nextVersion, planLabel.getPlan().getLatestVersionNo());
    }

    /**
     * saveAndFlush writes the insert to the database before the method returns. The in-memory
     * label is then updated to match: its versions list is created if it is null, the new version
     * is appended, and latestVersionNo and latestVersion both point to it.
     */
    private PlanLabelVersion createPlanLabelVersion(final PlanLabel planLabel,
                                                    final Integer labelVersionNo,
                                                    final Integer planVersionNo) {
        PlanLabelVersion labelVersion = planLabelVersionRepository.saveAndFlush(PlanLabelVersion.builder()
                .labelId(planLabel.getId())
                .labelVersionNo(labelVersionNo)
                .planVersionNo(planVersionNo)
                .planId(planLabel.getPlanId())
                .label(planLabel)
                .build());
        if (planLabel.getVersions() == null) {
            planLabel.setVersions(new ArrayList<>());
        }
        planLabel.getVersions().add(labelVersion);

        planLabel.setLatestVersionNo(labelVersionNo);
        planLabel.setLatestVersion(labelVersion);
        return labelVersion;
    }

    private Integer getNextVersion(final PlanLabel planLabel) {
        // Example: stored versions 1 to 3 give a maximum of 3, so the next number is 4; with no
        // stored versions the empty Optional gives 0, so the next number is 1.
        return planLabelVersionRepository.getMaxVersionByLabelId(planLabel.getId()).orElse(0) + 1;
    }


    /**
     * Makes a new plan label a copy of a cluster label. Version 1 is created first. The items of
     * the cluster label's latest version are then sent to the assignment service under the cluster
     * label's managed cluster id: ids for locations and tables, paths for Hive SQL files and Oozie
     * definitions, and execution ids for Spark runs. A null item set counts as empty.
     */
    public void importLabelVersion(final @NotNull PlanLabel planLabel, final @NotNull ClusterLabel clusterLabel) {

        try {
            final PlanLabelVersion planLabelVersion = createInitialVersion(planLabel);

            final LabelVersion latestVersion = clusterLabel.getLatestVersion();
            if (latestVersion == null) {
                // If the label has no version, nothing to import
                log.warn("Cluster label (id: {}, name: {}) has no current version, nothing to import", clusterLabel.getId(), clusterLabel.getName());
                throw new PlanLabelCurrentVersionNotFoundException(clusterLabel.getId());
            }

            planLabelAssignmentService.importItemsToLabel(planLabel, clusterLabel.getManagedClusterId(), LabelAssignmentRequest.builder()
                    .hdfsLocationIds(Optional.ofNullable(latestVersion.getHdfsLocations()).orElse(Collections.emptySet())
                            .stream().map(BaseLocation::getId).toList())
                    .hiveTableIds(Optional.ofNullable(latestVersion.getHiveTables()).orElse(Collections.emptySet())
                            .stream().map(HiveTable::getId).toList())
                    .hbaseTableIds(Optional.ofNullable(latestVersion.getHBaseTables()).orElse(Collections.emptySet())
                            .stream().map(HBaseTable::getId).toList())
                    .ozoneLocationIds(Optional.ofNullable(latestVersion.getOzoneLocations()).orElse(Collections.emptySet())
                            .stream().map(BaseLocation::getId).toList())
                    .hiveSQLFiles(Optional.ofNullable(latestVersion.getHiveSQLFiles()).orElse(Collections.emptySet())
                            .stream().map(HiveSQLFile::getPath).toList())
                    .oozieJobDefinitionPaths(Optional.ofNullable(latestVersion.getOozieJobDefinitions()).orElse(Collections.emptySet())
                            .stream().map(OozieJobDefinition::getPath).toList())
                    .sparkExecutionIds( Optional.ofNullable(latestVersion.getSparkAppExecutions()).orElse(Collections.emptySet())
                            .stream().map(SparkAppExecution::getExecutionId).toList()).build()
            );

            // Refreshes the version after the import, so the entity reflects the assignments that
            // the assignment service wrote.
            planLabelVersionRepository.refresh(planLabelVersion);

            log.debug("Imported cluster label (id: {}, name: {}) as plan label (id: {}, name: {}) version {}",
                    clusterLabel.getId(), clusterLabel.getName(), planLabel.getId(), planLabel.getName(), planLabelVersion.getLabelVersionNo());

        } catch (IllegalStateException e) {
            // Any IllegalStateException from the try block is rethrown with this message and the
            // original as its cause, including the one createInitialVersion throws when the label
            // already has versions.
            throw new IllegalStateException("Importing a cluster label can only be done for new plan labels", e);
        }

    }


    /**
     * Needs all three keys to match; when no row does, PlanLabelVersionNotFoundException is thrown
     * carrying the plan id, label id and version.
     */
    PlanLabelVersion getPlanLabelVersion(final @NotNull Long planId,
                                         final @NotNull Long labelId,
                                         final @NotNull Integer version) {
        return planLabelVersionRepository.findByLabelIdAndLabelVersionNoAndPlanId(labelId, version, planId)
                .orElseThrow(() -> new PlanLabelVersionNotFoundException(planId, labelId, version));
    }

    /**
     * Creates the next version of the existing version's label for the given plan version, then
     * copies the existing version's items into it through the assignment service. The existing
     * version is only read.
     */
    public PlanLabelVersion createNewLabelVersion(final @NotNull PlanLabelVersion existingPlanLabelVersion,
                                                  final @NotNull Integer newPlanVersion) {

        final PlanLabel planLabel = PlanLabelMapper.toPlanLabelVersion(existingPlanLabelVersion.getLabel());

        // A null from the mapper is rejected before any version number is drawn or any row is
        // saved.
        if (planLabel == null) {
            throw new IllegalStateException("Plan label version must have a valid plan label");
        }

        // The label version number is independent of the plan version number. Example: if the
        // label's highest stored version is 2, the new one is 3 for any newPlanVersion.
        final Integer newLabelVersion = getNextVersion(planLabel);
        final PlanLabelVersion newPlanLabelVersion = createPlanLabelVersion(planLabel, newLabelVersion, newPlanVersion);

        planLabelAssignmentService.copyItems(existingPlanLabelVersion, newPlanLabelVersion);

        return newPlanLabelVersion;

    }
    @Transactional
    public Page<PlanLabelVersionView> getPlanLabelVersionViewsByExecutionId(final @NotNull Long executionId,
                                                                            final @NotNull Integer pageNumber,
                                                                            final @NotNull Integer pageSize) {
        // The paged query and the mapping to views run within one transaction. pageNumber is
        // zero-based, as PageRequest.of expects.
        return PlanLabelVersionMapper.toPlanLabelVersionViews(planLabelVersionRepository.findByExecutionId(executionId, PageRequest.of(pageNumber, pageSize)));

    }

    public Set<PlanLabelVersion> getPlanLabelVersionsByPlan(Plan plan) {
        // Uses the plan's latest version number, so only label versions of the current plan
        // version are returned.
        return getPlanLabelVersionsByPlan(plan.getId(), plan.getLatestVersionNo());
    }

    public Set<PlanLabelVersion> getPlanLabelVersionsByPlan(Long planId, Integer planVersionNo) {
        return planLabelVersionRepository.findAllByPlanIdAndPlanVersionNo(planId, planVersionNo);
    }

    public void deleteByPlanVersion(final Long planId, final Integer latestVersionNo) {
        // The repository returns the number of rows removed, and that number is logged at trace
        // level.
        int deleted = planLabelVersionRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} PlanLabelVersion entries for planId: {}, planVersionNo: {}", deleted, planId, latestVersionNo);
    }

    public int countByPlanId(Long planId) {
        return planLabelVersionRepository.countByPlanId(planId);
    }


}
