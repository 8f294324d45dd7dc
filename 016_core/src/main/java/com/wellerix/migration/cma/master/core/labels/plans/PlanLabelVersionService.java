/*
 * Manages the numbered versions of plan labels: it saves version rows through the repository and
 * keeps the in-memory PlanLabel's version list and latest-version fields in step with each save.
 * Item assignment is handed to PlanLabelAssignmentService. Both importLabelVersion and
 * createNewLabelVersion first create a version through createPlanLabelVersion, then fill it with
 * items taken either from a cluster label's latest version or from an earlier plan label version.
 * Version numbers are the highest stored number for the label plus one, so a label's first version
 * is 1. The other public methods read, count or delete version rows by plan id and plan version
 * number.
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

/**
 * Services related to {@link PlanLabelVersion}
 */
@RequiredArgsConstructor
@Slf4j
@Validated
@Service
public class PlanLabelVersionService {

    /**
     * Set once through the Lombok-generated constructor, since it is final.
     */
    private final PlanLabelVersionRepository planLabelVersionRepository;

    /**
     * Not final and not set by the constructor, so it stays null until the setter below runs;
     * importLabelVersion and createNewLabelVersion depend on it.
     */
    private PlanLabelAssignmentService planLabelAssignmentService;

    // This dependency is marked as lazy to avoid a circular dependency.
    @Autowired
    public void setPlanLabelAssignmentService(@Lazy PlanLabelAssignmentService planLabelAssignmentService) {
        this.planLabelAssignmentService = planLabelAssignmentService;
    }

    /**
     * Creates version 1 for a {@link PlanLabel}.
     * <p>
     * Does not perform any item assignment, just creates the version entry.
     *
     * @param planLabel The plan label
     * @return A new version 1 {@link PlanLabelVersion}
     * @throws IllegalStateException if tries to create a version other than 1
     */
    public PlanLabelVersion createInitialVersion(@NotNull PlanLabel planLabel) {
        // A label with no stored versions gets 0 + 1 = 1 and passes the check; one whose stored
        // maximum is 1 gets 2 and is rejected.
        Integer nextVersion = getNextVersion(planLabel);
        if (nextVersion > 1) {
            throw new IllegalStateException("Initial version can only be created for new labels");
        }

        // The first label version is tied to the plan's current latest version number.
        return createPlanLabelVersion(planLabel, nextVersion, planLabel.getPlan().getLatestVersionNo());
    }

    private PlanLabelVersion createPlanLabelVersion(PlanLabel planLabel, Integer labelVersionNo, Integer planVersionNo) {
        // saveAndFlush writes the row at once, so later queries and updates in the same unit of
        // work can see it. This includes the item assignment and the refresh in
        // importLabelVersion, and the item copy in createNewLabelVersion.
        PlanLabelVersion labelVersion = planLabelVersionRepository.saveAndFlush(
            PlanLabelVersion.builder()
                .labelId(planLabel.getId())
                .labelVersionNo(labelVersionNo)
                .planVersionNo(planVersionNo)
                .planId(planLabel.getPlanId())
                .label(planLabel)
                .build()
        );

        // Updating plan label in memory (DB has it updated thanks to repository call)
        if (planLabel.getVersions() == null) {
            // A label whose version list was never set would otherwise fail on the add below.
            planLabel.setVersions(new ArrayList<>());
        }
        // Mirrors the saved row on the caller's object, so code holding this PlanLabel sees the
        // new version as latest without reloading it.
        planLabel.getVersions().add(labelVersion);
        planLabel.setLatestVersionNo(labelVersionNo);
        planLabel.setLatestVersion(labelVersion);

        return labelVersion;
    }

    private Integer getNextVersion(PlanLabel planLabel) {
        // The repository returns an empty Optional when the label has no versions, which yields 1.
        // A stored maximum of 3 yields 4.
        return planLabelVersionRepository.getMaxVersionByLabelId(planLabel.getId())
            .orElse(0) + 1;
    }

    /**
     * Imports a cluster label as the initial version of a given plan label.
     *
     * @param planLabel    The new plan label
     * @param clusterLabel The cluster label to import
     * @throws IllegalStateException if tries to import to an existent label
     */
    public void importLabelVersion(@NotNull PlanLabel planLabel, @NotNull ClusterLabel clusterLabel) {
        // First create the plan label version 1
        try {
            // Throws IllegalStateException if the label already has a version; the catch below
            // rewraps it.
            PlanLabelVersion planLabelVersion = createInitialVersion(planLabel);

            // Get the current version with assigned table/objects from cluster label
            LabelVersion latestVersion = clusterLabel.getLatestVersion();
            // With no latest version there are no items to import, and the call fails after
            // version 1 has already been saved. In the request built below, any null item
            // collection counts as empty. Locations and tables are sent as ids, SQL files and
            // Oozie definitions as paths, and Spark runs as execution ids.
            if (latestVersion == null) {
                log.warn("Cluster label (id: {}, name: {}) has no current version, nothing to import",
                    clusterLabel.getId(), clusterLabel.getName());
                throw new PlanLabelCurrentVersionNotFoundException(clusterLabel.getId());
            }

            // Link tables to plan label version
            planLabelAssignmentService.importItemsToLabel(
                planLabel,
                clusterLabel.getManagedClusterId(),
                LabelAssignmentRequest.builder()
                    .hdfsLocationIds(Optional.ofNullable(latestVersion.getHdfsLocations())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(BaseLocation::getId)
                        .toList())
                    .hiveTableIds(Optional.ofNullable(latestVersion.getHiveTables())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(HiveTable::getId)
                        .toList())
                    .hbaseTableIds(Optional.ofNullable(latestVersion.getHBaseTables())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(HBaseTable::getId)
                        .toList())
                    .ozoneLocationIds(Optional.ofNullable(latestVersion.getOzoneLocations())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(BaseLocation::getId)
                        .toList())
                    .hiveSQLFiles(Optional.ofNullable(latestVersion.getHiveSQLFiles())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(HiveSQLFile::getPath)
                        .toList())
                    .oozieJobDefinitionPaths(Optional.ofNullable(latestVersion.getOozieJobDefinitions())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(OozieJobDefinition::getPath)
                        .toList())
                    .sparkExecutionIds(Optional.ofNullable(latestVersion.getSparkAppExecutions())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(SparkAppExecution::getExecutionId)
                        .toList()
                    ).build());

            // Reloads the version from the database so that the item links written by the
            // assignment service show on this entity.
            planLabelVersionRepository.refresh(planLabelVersion);

            log.debug("Imported cluster label (id: {}, name: {}) as plan label (id: {}, name: {}) version {}",
                clusterLabel.getId(), clusterLabel.getName(), planLabel.getId(), planLabel.getName(),
                planLabelVersion.getLabelVersionNo());

        } catch (IllegalStateException ex) {
            // Every IllegalStateException raised in the try is replaced by this message, with the
            // original kept as the cause. That covers the version check and any raised by the
            // assignment service.
            throw new IllegalStateException("Importing a cluster label can only be done for new plan labels", ex);
        }
    }

    /**
     * Return PlanLabelVersion for given plan id, label id and label version
     *
     * @return PlanLabelVersion if exists
     * @throws PlanLabelVersionNotFoundException if no match found
     */
    PlanLabelVersion getPlanLabelVersion(@NotNull Long planId, @NotNull Long labelId, @NotNull Integer version) {
        // All three keys must match. The repository method takes them in the order label id,
        // version, plan id, which differs from this method's parameter order.
        return planLabelVersionRepository.findByLabelIdAndLabelVersionNoAndPlanId(labelId, version, planId)
            .orElseThrow(() -> new PlanLabelVersionNotFoundException(planId, labelId, version));
    }

    /**
     * @param newPlanVersion The new plan version to set in the new {@link PlanLabelVersion}
     */
    public PlanLabelVersion createNewLabelVersion(@NotNull PlanLabelVersion existingPlanLabelVersion,
                                                  @NotNull Integer newPlanVersion) {

        // The existing version's label passes through PlanLabelMapper first; the null check below
        // rejects a null result from it.
        PlanLabel planLabel = PlanLabelMapper.toPlanLabelVersion(existingPlanLabelVersion.getLabel());

        if (planLabel == null) {
            throw new IllegalStateException("Plan label version must have a valid plan label");
        }
        // The number follows the highest stored version, not the version being copied. For
        // example, copying version 2 of a label whose highest version is 5 creates version 6.
        Integer newLabelVersion = getNextVersion(planLabel);

        // The new row is flushed before the copy, so the assignment service copies items into a
        // version that already exists.
        PlanLabelVersion newPlanLabelVersion = createPlanLabelVersion(planLabel, newLabelVersion, newPlanVersion);
        planLabelAssignmentService.copyItems(existingPlanLabelVersion, newPlanLabelVersion);
        return newPlanLabelVersion;
    }

    /**
     * Get all PlanLabelVersion view objects for given execution id.
     */
    @Transactional
    public Page<PlanLabelVersionView> getPlanLabelVersionViewsByExecutionId(@NotNull Long executionId,
                                                                            @NotNull Integer pageNumber,
                                                                            @NotNull Integer pageSize) {
        // PageRequest.of takes a zero-based page number; a negative page or a size below 1 makes
        // it throw IllegalArgumentException. The query and the mapping to views both run inside
        // the transaction.
        return PlanLabelVersionMapper.toPlanLabelVersionViews(
            planLabelVersionRepository.findByExecutionId(executionId,
                PageRequest.of(pageNumber, pageSize)
            )
        );
    }


    /**
     * Get all PlanLabelVersion objects for given plan.
     */
    public Set<PlanLabelVersion> getPlanLabelVersionsByPlan(Plan plan) {
        // Uses the plan's latest version number, so only label versions attached to the plan's
        // current version are returned.
        return getPlanLabelVersionsByPlan(plan.getId(), plan.getLatestVersionNo());
    }

    /**
     * Get all PlanLabelVersion objects for given plan id and plan version number.
     */
    public Set<PlanLabelVersion> getPlanLabelVersionsByPlan(Long planId, Integer planVersionNo) {
        return planLabelVersionRepository.findAllByPlanIdAndPlanVersionNo(planId, planVersionNo);
    }

    /**
     * Removes every label version row attached to one plan version. The number removed is logged
     * only at trace level.
     */
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        int deleted = planLabelVersionRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} PlanLabelVersion entries for planId: {}, planVersionNo: {}", deleted, planId, latestVersionNo);
    }

    public int countByPlanId(Long planId) {
        return planLabelVersionRepository.countByPlanId(planId);
    }
}
