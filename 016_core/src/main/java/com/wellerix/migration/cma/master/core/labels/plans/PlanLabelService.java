package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersion;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.labels.CreateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.LabelProperties;
import com.wellerix.migration.cma.master.core.labels.UpdateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.clusters.ClusterLabelService;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.plans.RefreshPlanRequestEvent;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@RequiredArgsConstructor
public class PlanLabelService implements PlanLabelProvider {
    // ================================ Fields ================================
    private static final Logger LOGGER = LoggerFactory.getLogger(PlanLabelService.class);

    private final PlanLabelRepository planLabelRepository;
    private final PlanLabelVersionService planLabelVersionService;
    private final ApplicationEventPublisher applicationEventPublisher;

    /* Lazy fields */
    private PlanService planService;
    private ClusterLabelService clusterLabelService;

    private final LabelProperties labelProperties;

    // ================================  Dependency Injection ================================
    @Autowired
    public void setPlanService(
        @Lazy PlanService planService) {
      this.planService = planService;
    }

    @Autowired
    public void setClusterLabelService(
        @Lazy ClusterLabelService clusterLabelService) {
      this.clusterLabelService = clusterLabelService;
    }

    // ================================ Read Methods ================================

    /**
     * Get PlanLabel by plan ID and label ID.
     *
     * @param planId The ID of the plan.
     * @param labelId The ID of the label.
     * @return The PlanLabel entity.
     * @throws PlanLabelNotFoundException if not found.
     */
    public PlanLabel getPlanLabel(@NotNull Long planId, @NotNull Long labelId) {
      // The repository takes labelId first, then planId. A label that exists under another plan is
      // reported as not found.
      return planLabelRepository.findByIdAndPlanId(labelId, planId)
              .orElseThrow(() -> new PlanLabelNotFoundException(labelId, planId));
    }

    @Transactional
    public Page<PlanLabelVersionView> getPlanLabelVersionViews(
            @NotNull Long planId, @NotNull Integer pageNumber, @NotNull Integer pageSize) {
      // Page numbers are zero-based; PageRequest.of rejects a negative page or a size below 1.
      return PlanLabelMapper.toPlanLabelVersionViews(
              planLabelRepository.findAllByPlanId(planId, PageRequest.of(pageNumber, pageSize))
      );
    }

    @Transactional
    public PlanLabelVersionView getPlanLabelVersionView(@NotNull Long planId, @NotNull Long labelId) {
      // The mapper needs an open session to unwrap a lazy proxy, which is why this read is
      // @Transactional.
      return PlanLabelVersionMapper.toPlanLabelVersionView( //converts entity to DTO
              PlanLabelVersionMapper.toPlanLabelVersion( //converts HibernateProxy to entity
                      getPlanLabel(planId, labelId).getLatestVersion() //gets latest version of plan label
              )
      );
    }

    @Transactional
    public PlanLabelVersionView getPlanLabelVersionView(@NotNull Long planId, @NotNull Long labelId, @NotNull Integer labelVersion) {
      var planLabelVersion  = planLabelVersionService.getPlanLabelVersion(planId, labelId, labelVersion);

      return PlanLabelVersionMapper.toPlanLabelVersionView(planLabelVersion);
    }
    // ================================ Create/Update Methods ================================

    @Transactional
    public PlanLabelVersionView createPlanLabel(@NotNull Long planId, @NotNull @Valid CreateLabelRequest createLabelRequest) {
      PlanLabel planLabel = createNewPlanLabel(planId, createLabelRequest);

      return PlanLabelVersionMapper.toPlanLabelVersionView(
              PlanLabelVersionMapper.toPlanLabelVersion(planLabel.getLatestVersion())
      );
    }

    /**
     * Create a PlanLabel for the given plan and label request.
     * <p>
     * This method assumes that the plan exists at time of Label Creation.
     *
     * @param planId The ID of the plan.
     * @param createLabelRequest The request containing label name and color.
     * @return The created PlanLabel entity.
     */
    public PlanLabel createNewPlanLabel(@NotNull Long planId, @NotNull @Valid CreateLabelRequest createLabelRequest) {
      // Order matters: the plan lookup runs before the name check. saveAndFlush gives the label an
      // id before its initial version is created. The event goes out last because its payload is
      // built from the latest version, and a missing version makes the mapper throw.
      Plan plan = planService.getPlan(planId);
      // 1. Check if label already exists
      checkLabelName(planId, createLabelRequest.getLabelName(), null);

      // 2. Create PlanLabel
      PlanLabel planLabel = planLabelRepository.saveAndFlush(
        PlanLabel.builder()
          .planId(planId)
          .plan(plan)
          .name(createLabelRequest.getLabelName())
          .color(createLabelRequest.getColor())
          .build());

      // 3. Create initial label version
      planLabelVersionService.createInitialVersion(planLabel);

      // 4. Publish event for label creation
      publishPlanLabelCreated(planLabel);

      LOGGER.debug("create label (id: {}, name: {}) for plan (id: {})", planLabel.getId(), planLabel.getName(), planId);

      return planLabel;
    }

    /**
     * Pass a null labelId on create, so any label with the same name is a conflict. On update,
     * pass the label's own id, so keeping the current name passes.
     */
    private void checkLabelName(Long planId, @NotBlank String labelName, Long labelId) {
      PlanLabel planLabelByName = planLabelRepository.findByPlanIdAndName(planId, labelName).orElse(null);
      if (planLabelByName != null && !planLabelByName.getId().equals(labelId)) {
        throw new ValidationException("The label '%s' already exists in this plan '%d'"
                .formatted(labelName, planId));
      }
    }

    /**
     * Sends an SSE event whose payload is the view of the label's latest version. It throws
     * ApiException if that version is not a PlanLabelVersion.
     */
    public void publishPlanLabelCreated(PlanLabel planLabel) {
      applicationEventPublisher.publishEvent(SseEvent.builder()
              .source(this)
              .eventType(EventType.PLAN_LABEL_CREATED)
              .payload(PlanLabelVersionMapper.toPlanLabelVersionView(
                      PlanLabelVersionMapper.toPlanLabelVersion(planLabel.getLatestVersion())
              ))
              .build());
    }

    /**
     * Loads the label first, so an unknown plan or label pair throws PlanLabelNotFoundException
     * and no event is sent.
     */
    public void publishPlanLabelCreated(Long planId, Long labelId) {
      publishPlanLabelCreated(getPlanLabel(planId, labelId));
    }

    @Transactional
    public PlanLabelVersionView updatePlanLabel(
            @NotNull Long planId,
            @NotNull Long labelId,
            @NotNull @Valid UpdateLabelRequest request) {

      // The existence check runs before the name check, so a missing label is reported as not
      // found rather than as a name conflict.
      PlanLabel planLabel = getPlanLabel(planId, labelId);

      checkLabelName(planId, request.name(), labelId);

      LOGGER.debug("update label (id: {}) for plan (id: {})", labelId, planId);

      // Only the label row changes and no new version is created. The returned view still shows
      // the new name, because the mapper reads the name and color from the label, not from the
      // version.
      planLabel.setName(request.name());
      planLabel.setColor(request.color());

      return PlanLabelVersionMapper.toPlanLabelVersionView(
              PlanLabelVersionMapper.toPlanLabelVersion(
                      planLabelRepository.saveAndFlush(planLabel).getLatestVersion()
              )
      );
    }

    // ================================ Delete Methods ================================

    /**
     * Delete the PlanLabel for the given plan and label ID.
     * <p>
     * Labels with more than one version can not be deleted.
     *
     * @param planId The ID of the plan.
     * @param labelId The ID of the label to delete.
     */
    @Transactional
    public void deletePlanLabel(@NotNull Long planId, @NotNull Long labelId) {
      // A label with zero or one version can be deleted. With two or more it cannot, e.g. the
      // initial version plus one more gives a size of 2, which is rejected.
      PlanLabel planLabel = getPlanLabel(planId, labelId);

      if (planLabel != null
              && Optional.ofNullable(planLabel.getVersions()).orElse(Collections.emptyList()).size() > 1) {
        throw new ApiException("Label can not be deleted, since it has replication policies");
      }

      LOGGER.debug("delete label (id: {}) from plan (id: {}) ", labelId, planId);

      // This deletes by id alone; plan membership was already checked by getPlanLabel above.
      planLabelRepository.deleteById(labelId);

      // Request a refresh of the plan
      applicationEventPublisher.publishEvent(new RefreshPlanRequestEvent(planId, labelId, false));

    }

    // ================================ Import Methods ================================

    /**
     * Import the selected cluster labels into the given plan.
     *
     * @param planId The id of the Plan to import labels to.
     * @param selectedClusterLabelIds The ids of the managed cluster labels to import.
     * @return The views of the imported PlanLabels.
     */
    @Transactional
    public List<PlanLabelVersionView> importClusterLabels(@NotNull Long planId, List<Long> selectedClusterLabelIds) {
      // Null or empty input returns at once without loading the plan, so an unknown plan is not
      // reported in this case.
      if (CollectionUtils.isEmpty(selectedClusterLabelIds)) {
        LOGGER.warn("Empty cluster label ids provided for import to plan (id: {}), skipping import", planId);
        return Collections.emptyList();
      }

      Plan plan = planService.getPlan(planId);

      // Cluster labels are looked up under the plan's source managed cluster.
      List<ClusterLabel> selectedClusterLabels = clusterLabelService.getLabelByIdList(
          plan.getSourceManagedClusterId(),
          selectedClusterLabelIds);

      // Create PlanLabels and versions for selected labels
      List<Long> newPlanLabelIds = importClusterLabels(plan.getLatestVersion(), selectedClusterLabels)
              .stream().map(Label::getId).toList();

      // Fetch and return the new PlanLabels
      return PlanLabelMapper.toPlanLabelVersionViews(
              planLabelRepository.findAllByPlanIdAndIdIsIn(planId, newPlanLabelIds));
    }

    /**
     * Import selected labels from a managed cluster to the plan.
     *
     * @param planVersion The PlanVersion to import labels to.
     * @param selectedClusterLabels The managed cluster labels selected by the user.
     * @return The list of imported PlanLabels.
     */
    public List<PlanLabel> importClusterLabels(@NotNull PlanVersion planVersion, List<ClusterLabel> selectedClusterLabels) {
      // Names that already exist in the plan are skipped, so the result can be shorter than the
      // input or empty.
      if (CollectionUtils.isEmpty(selectedClusterLabels)) {
        return Collections.emptyList();
      }

      List<PlanLabel> importedPlanLabels = new ArrayList<>();
      // Each new label is flushed before the next pass. A second cluster label with the same name
      // in one list therefore finds the first one and is skipped.
      for (var clusterLabel : selectedClusterLabels) {

        // Check if label already exists in the plan
        var existingPlanLabel = planLabelRepository.findByPlanIdAndName(planVersion.getPlanId(), clusterLabel.getName()).orElse(null);
        // A name clash is skipped with a debug log, unlike createNewPlanLabel, which throws
        // ValidationException.
        if (existingPlanLabel != null) {
          LOGGER.debug("Label with name '{}' already exists in planVersion (id: {}), skipping import",
                  clusterLabel.getName(), planVersion.getPlanId());
          continue;
        }

        // Create PlanLabel
        PlanLabel planLabel = planLabelRepository.saveAndFlush(
                PlanLabel.builder()
                        .planId(planVersion.getPlanId())
                        .name(clusterLabel.getName())
                        .color(clusterLabel.getColor())
                        .plan(planVersion.getPlan())
                        .build());

        // Create PlanLabelVersion from the cluster label
        planLabelVersionService.importLabelVersion(planLabel, clusterLabel);

        importedPlanLabels.add(planLabel);

        LOGGER.debug(
                "Imported label (id: {}, name: {}) for planVersion (id: {}, version: {}) from managed cluster (id: {})",
                planLabel.getId(), planLabel.getName(),
                planVersion.getPlanId(), planVersion.getPlanVersionNo(),
                clusterLabel.getManagedClusterId());
      }

      return importedPlanLabels;
    }

    /* ================================ Provider Methods ================================ */
    @Override
    public List<PlanLabel> getLabelByNameList(Long planId, List<String> labelNames) {
      // Empty or null input returns an empty list without running an IN query.
      if (CollectionUtils.isEmpty(labelNames)) {
        return Collections.emptyList();
      }
      return planLabelRepository.findAllByPlanIdAndNameIsIn(planId, labelNames);
    }

    @Override
    public List<PlanLabel> getLabelByIdList(Long planId, List<Long> labelIds) {
      if (CollectionUtils.isEmpty(labelIds)) {
        return Collections.emptyList();
      }
      return planLabelRepository.findAllByPlanIdAndIdIsIn(planId, labelIds);
    }

    // ============================ PlanLabel Stats ============================
    /**
     * Counts the labels of the given plan that match the name filter.
     */

    public int countLabels(Long planId, String nameFilter) {
      return planLabelRepository.countByPlanId(planId, nameFilter);
    }

    // ============================ PlanLabel Delete ============================

    /**
     * Deletes the PlanLabelVersions of the given plan version, and the PlanLabels of the plan
     * once no PlanLabelVersion of the plan is left.
     */
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
      // Order matters: versions of this plan version are removed first. Labels go only when no
      // version of any plan version is left. For example, deleting plan version 2 while version 1
      // still has rows keeps every label.
      planLabelVersionService.deleteByPlanVersion(planId, latestVersionNo);

      // If no more relationships for this plan exist, clean up orphaned plan labels.
      if (planLabelVersionService.countByPlanId(planId) > 0) {
        // Log warning if some PlanLabelVersion entries still exist for the plan
        LOGGER.warn("Some PlanLabelVersion entries still exist for planId: {} after deleting by plan version: {}",
                planId, latestVersionNo);
        return;
      }

      // This runs only after the count above reached zero, so no remaining version can point at
      // these labels.
      int deleted = planLabelRepository.deleteByPlanVersion(planId);
      LOGGER.trace("Deleted {} PlanLabel entries for planId: {}, planVersionNo: {}",
              deleted, planId, latestVersionNo);
    }
  // ============================ Default Plan Label (Unknown) ============================

    /**
     * Returns an (existing or new) default label for plan.
     */
    public PlanLabel getDefaultPlanLabel(Long planId) {
      // The name falls back to "Unknown" when the property is unset. createDefaultLabel must use
      // the same fallback, or the lookup and the creation would disagree.
      String labelName = Optional.ofNullable(labelProperties.defaultName()).orElse("Unknown");

      // Return existing default label if it exists, or create a new one
      return planLabelRepository.findByPlanIdAndName(planId, labelName)
              .orElseGet(() -> createDefaultLabel(planId));
    }

    /**
     * Creates a new default label for the given plan.
     */
    public PlanLabel createDefaultLabel(Long planId) {
      //If label name already exists, throw exception
      String labelName = Optional.ofNullable(labelProperties.defaultName()).orElse("Unknown");
      // When reached from getDefaultPlanLabel, the lookup by this name already found nothing.
      // Direct callers get ValidationException whenever the count is non-zero.
      if (planLabelRepository.countByPlanId(planId, labelName) > 0) {
        throw new ValidationException("Default label '%s' already exists for plan (id: %d)"
                .formatted(labelName, planId));
      }

      // Create default label if it does not exist
      CreateLabelRequest createLabelRequest = CreateLabelRequest.builder()
              .labelName(labelName)
              .color(labelProperties.defaultColor())
              .build();

      // This also runs the duplicate-name check and publishes PLAN_LABEL_CREATED.
      var newPlanLabel = createNewPlanLabel(planId, createLabelRequest);
      LOGGER.info("Created default label '{}' for plan (id: {})", labelName, planId);

      return newPlanLabel;
    }
}
