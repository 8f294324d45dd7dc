/*
 * Creates and deletes numbered versions of a plan and keeps the Plan object's latest-version
 * fields in step. Each new number comes from getNextVersion, one above the highest stored number.
 * Label, mapping, configuration and workload services then fill the saved PlanVersion.
 * createNewPlanVersion copies data from the plan's current latest version, so it runs before the
 * latest pointer moves. deletePlanVersion clears the data for one version number before removing
 * the version row itself.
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

@Validated
@Service
@RequiredArgsConstructor
@Slf4j
public class PlanVersionService {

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
   * Saves the plan's first version and links it into the Plan object's latest fields and versions
   * list. It then creates the plan's default label, which takes only the plan id, and imports the
   * chosen cluster labels into the saved version.
   */
  public void createInitialVersion(@NotNull Plan plan, List<ClusterLabel> selectedClusterLabels) {
    final Long planId = plan.getId();
    final Integer initialVersionNo = getNextVersion(plan);
    PlanVersion initialPlanVersion = planVersionRepository.save(PlanVersion.builder()
            .planId(planId)
            .planVersionNo(initialVersionNo)
            .plan(plan)
            .build());
    plan.setLatestVersionNo(initialVersionNo);
    plan.setLatestVersion(initialPlanVersion);
    // Plans built without a versions list get an empty one, so the add below cannot hit null.
    if (plan.getVersions() == null) {
      plan.setVersions(new ArrayList<>());
    }
    plan.getVersions().add(initialPlanVersion);
    planLabelService.createDefaultLabel(planId);
    planLabelService.importClusterLabels(initialPlanVersion, selectedClusterLabels);
  }

  /**
   * Highest stored version number plus one; with no stored versions the empty Optional becomes 0,
   * so the first version is 1, and stored versions 1 to 3 give 4.
   */
  private Integer getNextVersion(Plan plan) {
    return planVersionRepository.getMaxPlanVersionByPlanId(plan.getId()).orElse(0) + 1;
  }

  /**
   * Saves a new version and carries data forward from the plan's current latest version. The
   * metadata, structure, configuration and workload services get only the label versions whose
   * label id is in labels; with labels [7] and label versions for ids 7 and 9, only id 7 is
   * passed.
   */
  public void createNewPlanVersion(@NotNull Plan plan, @NotNull List<Long> labels) {
    // An empty label list is rejected with a ValidationException before any version is saved.
    if (labels.isEmpty()) {
      log.info("No labels provided for new plan version creation for plan id: {}, skipping version creation.",
              plan.getId());
      throw new ValidationException("No labels provided for a new plan version creation");
    }
    final Long planId = plan.getId();
    final Integer newVersion = getNextVersion(plan);
    PlanVersion newPlanVersion = planVersionRepository.save(PlanVersion.builder()
            .planId(planId)
            .planVersionNo(newVersion)
            .plan(plan)
            .build());
    final PlanVersion latestPlanVersion = plan.getLatestVersion();
    // With no latest version, or no label versions on it, only the bare version row is saved, and
    // the plan's latest fields still move to it.
    if (latestPlanVersion != null && latestPlanVersion.getPlanLabelVersions() != null) {
      Set<PlanLabelVersion> selectedPlanLabelVersions = latestPlanVersion.getPlanLabelVersions().stream()
              .filter(labelVersion -> labels.contains(labelVersion.getLabelId())).collect(Collectors.toSet());
            metadataMappingService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);
      structureMappingService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);
      planConfigurationService.createNewPlanVersion(plan, newVersion, selectedPlanLabelVersions);
      planWorkloadService.createNewVersion(plan, newVersion, selectedPlanLabelVersions);

      // Iterates a copy of the latest version's label versions. Selected labels get a new label
      // version for newVersion; the others keep their existing object with its version number set
      // to newVersion, so every label sits under the new version.
      Set<PlanLabelVersion> newPlanLabelVersions = new HashSet<>(latestPlanVersion.getPlanLabelVersions())
              .stream().map(planLabelVersion -> {
                if (labels.contains(planLabelVersion.getLabelId())) {
                  return planLabelVersionService.createNewLabelVersion(planLabelVersion, newVersion);
                } else {
                  planLabelVersion.setPlanVersionNo(newVersion);
                  return planLabelVersion;
                }
              })
              .collect(Collectors.toSet());
      newPlanVersion.setPlanLabelVersions(newPlanLabelVersions);
    }
    plan.setLatestVersionNo(newVersion);
    plan.setLatestVersion(newPlanVersion);
  }

  /**
   * In one transaction, saves the next version and copies CDE mappings to it.
   * plan.getLatestVersionNo() is read before the latest fields are updated, so the copy's source
   * is the previous version.
   */
  @Transactional
  public void createCdePlanVersion(@NotNull Plan plan) {
    final Long planId = plan.getId();
    final Integer newVersion = getNextVersion(plan);
    PlanVersion newPlanVersion = planVersionRepository.save(PlanVersion.builder()
            .planId(planId)
            .planVersionNo(newVersion)
            .plan(plan)
            .build());
    cdeGitHubMappingService.copyCdeMappingsToNewVersion(planId, plan.getLatestVersionNo(), newVersion);

    plan.setLatestVersionNo(newVersion);
    plan.setLatestVersion(newPlanVersion);
  }

  /**
   * Removes the data each listed service holds for one plan version, then deletes the version row
   * by its composite key. The flush sends the pending delete to the database now rather than at
   * commit. The Plan's latest-version fields are left as they are.
   */
  public void deletePlanVersion(Long planId, Integer latestVersionNo) {
    cdeGitHubMappingService.deleteCdeAirflowMappingsByPlanVersion(planId, latestVersionNo);
    metadataMappingService.deleteByPlanVersion(planId, latestVersionNo);
    structureMappingService.deleteByPlanVersion(planId, latestVersionNo);
    planConfigurationService.deleteByPlanVersion(planId, latestVersionNo);
    planWorkloadService.deletePlanVersion(planId, latestVersionNo);
    planLabelService.deleteByPlanVersion(planId, latestVersionNo);
    planVersionRepository.deleteById(PlanVersionPK.builder().planId(planId).planVersionNo(latestVersionNo).build());
    planVersionRepository.flush();
    log.trace("Deleted plan version for planId={} and planVersionNo={}", planId, latestVersionNo);
  }

  public int countByPlanId(Long planId) {
    return planVersionRepository.countByPlanId(planId);
  }

}
