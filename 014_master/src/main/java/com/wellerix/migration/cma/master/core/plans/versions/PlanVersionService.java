/*
 * Creates and deletes versions of a plan and keeps the in-memory Plan's latest-version fields in
 * step. A new version number is the highest stored number for the plan plus one. A label-based
 * version copies the selected labels' data through the metadata, structure, configuration and
 * workload services and rebuilds the label-version set, while a CDE version copies only CDE
 * mappings. Deleting a version has each dependent service drop its rows before the version row
 * itself is removed and flushed.
 */
package com.wellerix.migration.cma.master.core.plans.versions;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.configurations.PlanConfigurationService;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelService;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionService;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeGitHubMappingService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;
import com.wellerix.migration.cma.master.core.workloads.PlanWorkloadService;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Validated
@Service
@RequiredArgsConstructor
public class PlanVersionService {

    /**
     * These three are final and injected through the Lombok-generated constructor.
     */
    private final PlanVersionRepository planVersionRepository;
    private final PlanLabelVersionService planLabelVersionService;
    private final PlanLabelService planLabelService;

    private StructureMappingService structureMappingService;
    private MetadataMappingService metadataMappingService;
    private PlanConfigurationService planConfigurationService;
    private PlanWorkloadService planWorkloadService;
    private CdeGitHubMappingService cdeGitHubMappingService;


    @Autowired
    public void setStructureMappingService(@Lazy StructureMappingService structureMappingService) {
        this.structureMappingService = structureMappingService;
    }

    @Autowired
    public void setMetadataMappingService(@Lazy MetadataMappingService metadataMappingService) {
        this.metadataMappingService = metadataMappingService;
    }

    @Autowired
    public void setPlanConfigurationService(@Lazy PlanConfigurationService planConfigurationService) {
        this.planConfigurationService = planConfigurationService;
    }

    @Autowired
    public void setPlanWorkloadService(@Lazy PlanWorkloadService planWorkloadService) {
        this.planWorkloadService = planWorkloadService;
    }

    @Autowired
    public void setCdeGitHubMappingService(@Lazy CdeGitHubMappingService cdeGitHubMappingService) {
        this.cdeGitHubMappingService = cdeGitHubMappingService;
    }

    /**
     * Saves the first version, adds it to the plan's version list and sets it as latest, then
     * creates the plan's default label and imports the chosen cluster labels into that version.
     */
    public void createInitialVersion(@NotNull Plan plan, List<ClusterLabel> selectedClusterLabels) {
        Long planId = plan.getId();

        // A plan with no stored versions gets orElse(0) + 1 = 1.
        Integer initialVersionNo = this.getNextVersion(plan);

        PlanVersion initialPlanVersion = planVersionRepository.save(
                PlanVersion.builder()
                        .planId(planId)
                        .planVersionNo(initialVersionNo)
                        .plan(plan)
                        .build());

        plan.setLatestVersionNo(initialVersionNo);
        plan.setLatestVersion(initialPlanVersion);

        // Ensures the list exists before add, for a plan whose versions were never set.
        if (plan.getVersions() == null) {
            plan.setVersions(new ArrayList<>());
        }
        plan.getVersions().add(initialPlanVersion);

        planLabelService.createDefaultLabel(planId);

        planLabelService.importClusterLabels(initialPlanVersion, selectedClusterLabels);
    }

    private Integer getNextVersion(Plan plan) {
        // Uses the stored maximum, not plan.getLatestVersionNo(); with versions 1 to 3 stored the
        // result is 4. Two calls before either save return the same number.
        return planVersionRepository.getMaxPlanVersionByPlanId(plan.getId()).orElse(0) + 1;
    }

    /**
     * Requires a non-empty list of label ids; those labels get fresh label versions, while the
     * others are carried into the new version unchanged apart from their version number.
     */
    public void createNewPlanVersion(@NotNull Plan plan,
                                     @NotNull List<Long> labels) {

        // The check runs before any save, so an empty list throws ValidationException and stores
        // nothing.
        if (labels.isEmpty()) {
            log.info("No labels provided for new plan version creation for plan id: {}, skipping version creation.",
                    plan.getId());
            throw new ValidationException("No labels provided for a new plan version creation");
        }
        Long planId = plan.getId();

        Integer newVersion = this.getNextVersion(plan);

        PlanVersion newPlanVersion = planVersionRepository.save(
                PlanVersion.builder()
                        .planId(planId)
                        .planVersionNo(newVersion)
                        .plan(plan)
                        .build());

        // Read before the plan's latest fields are switched at the end, so it still refers to the
        // previous version.
        PlanVersion latestPlanVersion = plan.getLatestVersion();

        // Nothing to copy when there is no previous version with label versions
        if (latestPlanVersion != null && latestPlanVersion.getPlanLabelVersions() != null) {

            // Only label versions whose label id is in labels are passed to the services below;
            // with labels 1, 2 and 3 in the latest version and labels = [2], the set holds just
            // label 2's version.
            Set<PlanLabelVersion> selectedPlanLabelVersions = latestPlanVersion
                    .getPlanLabelVersions().stream()
                    .filter(labelVersion -> labels.contains(labelVersion.getLabelId()))
                    .collect(Collectors.toSet());

            // Create new metadata mappings for the plan version
            metadataMappingService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);

            // Create structure mappings for the new plan version
            structureMappingService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);

            // Create plan configurations for the new plan version
            planConfigurationService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);

            // Create new plan version for workloads
            planWorkloadService.createNewVersion(plan, newVersion, selectedPlanLabelVersions);

            // Copy label versions for the plan version
            // to reflect the selected labels for the new version
            Set<PlanLabelVersion> newPlanLabelVersions = new HashSet<>(latestPlanVersion.getPlanLabelVersions()).stream()
                    .map(planLabelVersion -> {
                        // A selected label gets a new label version from planLabelVersionService;
                        // an unselected one is the same instance from the latest version,
                        // re-numbered in place rather than copied.
                        if (labels.contains(planLabelVersion.getLabelId())) { // if label is selected for the new version,
                            return planLabelVersionService.createNewLabelVersion(planLabelVersion, newVersion);
                        } else { // otherwise copy existing label version from the latest
                            planLabelVersion.setPlanVersionNo(newVersion);
                            return planLabelVersion;
                        }
                    }).collect(Collectors.toSet());

            // Replaces the new version's label-version set with the rebuilt one; when the latest
            // version had no label versions this step is skipped.
            newPlanVersion.setPlanLabelVersions(newPlanLabelVersions);
        }

        // Runs in both branches, so the plan always points at the version just saved.
        plan.setLatestVersionNo(newVersion);
        plan.setLatestVersion(newPlanVersion);
    }

    /**
     * Creates a NEW plan version for CDE plans by copying all data from the latest version.
     * This method:
     * - Copies ALL CDE-Airflow mappings from the latest version to a new version
     * - Increments the plan version number
     * - Updates the plan's version references
     *
     * @param plan the plan for which to create a new version
     */
    @Transactional
    public void createCdePlanVersion(@NotNull Plan plan) {
        // Creates the next version, copies every CDE mapping from the current latest version into
        // it, then points the plan at it; nothing label-based is copied.
        Long planId = plan.getId();

        // For example, with versions 1 and 2 stored this yields 3.
        Integer newVersion = this.getNextVersion(plan);

        PlanVersion newPlanVersion = planVersionRepository.save(
                PlanVersion.builder()
                        .planId(planId)
                        .planVersionNo(newVersion)
                        .plan(plan)
                        .build());

        // Copy ALL CDE-Airflow mappings from the latest version to the new version
        cdeGitHubMappingService.copyCdeMappingsToNewVersion(planId, plan.getLatestVersionNo(), newVersion);

        // Must stay after the copy, because copyCdeMappingsToNewVersion reads
        // plan.getLatestVersionNo() as the version to copy from.
        plan.setLatestVersionNo(newVersion);
        plan.setLatestVersion(newPlanVersion);
    }

    /**
     * Deletes the given version, whatever its number, and does not touch the plan's latest-version
     * fields. Each dependent service removes its rows for the version before the version row is
     * deleted.
     */
    public void deletePlanVersion(Long planId, Integer latestVersionNo) {
        cdeGitHubMappingService.deleteCdeAirflowMappingsByPlanVersion(planId, latestVersionNo);
        metadataMappingService.deleteByPlanVersion(planId, latestVersionNo);
        structureMappingService.deleteByPlanVersion(planId, latestVersionNo);
        planConfigurationService.deleteByPlanVersion(planId, latestVersionNo);
        planWorkloadService.deletePlanVersion(planId, latestVersionNo);
        planLabelService.deleteByPlanVersion(planId, latestVersionNo);
        // The version row is deleted last, after every dependent service has removed its rows,
        // using the composite key of plan id and version number.
        planVersionRepository.deleteById(
                PlanVersionPK.builder()
                        .planId(planId)
                        .planVersionNo(latestVersionNo)
                        .build()
        );
        // Sends the pending delete to the database now instead of at commit.
        planVersionRepository.flush();
        log.trace("Deleted plan version for planId={} and planVersionNo={}", planId, latestVersionNo);
    }

    /**
     * Count of stored versions for the plan, read from the repository.
     */
    public int countByPlanId(Long planId) {
        return planVersionRepository.countByPlanId(planId);
    }
}
