/*
 * Manages the labels of a migration plan: creating, renaming, deleting and paging them, importing
 * labels from the plan's source cluster, and supplying a default label. Each label lookup is
 * scoped by plan id, so a label id from another plan is reported as not found. Version records are
 * handled by PlanLabelVersionService, and this class creates or removes them in step with the
 * labels themselves. Creation publishes an SSE event, while deletion publishes a plan refresh
 * event. Name uniqueness within a plan is checked by checkLabelName before creating or renaming.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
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
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Service
@RequiredArgsConstructor
@Validated
@Slf4j
public class PlanLabelService implements PlanLabelProvider  {

    private final PlanLabelRepository planLabelRepository;

    private final PlanLabelVersionService planLabelVersionService;

    private final ApplicationEventPublisher applicationEventPublisher;
    private PlanService planService;

    private ClusterLabelService clusterLabelService;

    private final LabelProperties labelProperties;

    @Autowired
    public void setPlanService(@Lazy PlanService planService){
        this.planService = planService;
    }

    @Autowired
    public void setClusterLabelService(@Lazy ClusterLabelService clusterLabelService){
        this.clusterLabelService = clusterLabelService;
    }

    /**
     * The repository takes the label id first and the plan id second; a label existing only under
     * another plan throws PlanLabelNotFoundException.
     */
    public PlanLabel getPlanLabel(@NotNull Long planId, @NotNull Long labelId){
        return planLabelRepository.findByIdAndPlanId(labelId, planId)
                .orElseThrow(() -> new PlanLabelNotFoundException(labelId, planId));
    }

    /**
     * PageRequest.of uses a zero-based page index, so pageNumber 0 returns the first page.
     */
    @Transactional
    public Page<PlanLabelVersionView> getPlanLabelVersionViews(@NotNull Long planId, @NotNull Integer pageNumber, @NotNull Integer pageSize) {
        return PlanLabelMapper.toPlanLabelVersionViews(
                planLabelRepository.findAllByPlanId(planId, PageRequest.of(pageNumber, pageSize)));
    }

    @Transactional
    public PlanLabelVersionView getPlanLabelVersionView(@NotNull Long planId, @NotNull Long labelId) {
        return PlanLabelVersionMapper.toPlanLabelVersionView(
                PlanLabelVersionMapper.toPlanLabelVersion(
                        getPlanLabel(planId, labelId).getLatestVersion()));
    }

    @Transactional
    public PlanLabelVersionView getPlanLabelVersionView(@NotNull Long planId, @NotNull Long labelId, @NotNull Integer labelVersion) {
        PlanLabelVersion planLabelVersion = planLabelVersionService.getPlanLabelVersion(planId, labelId, labelVersion);
        return PlanLabelVersionMapper.toPlanLabelVersionView(planLabelVersion);
    }

    /**
     * Wraps createNewPlanLabel in a transaction and maps the new label's latest version to a view.
     */
    @Transactional
    public PlanLabelVersionView createPlanLabel(@NotNull Long planId, @Valid @NotNull CreateLabelRequest createLabelRequest) {
        PlanLabel planLabel = createNewPlanLabel(planId, createLabelRequest);
        return PlanLabelVersionMapper.toPlanLabelVersionView(
                PlanLabelVersionMapper.toPlanLabelVersion(planLabel.getLatestVersion()));
    }

    /**
     * Not transactional on its own, so it relies on the caller's transaction when called from
     * createPlanLabel or createDefaultLabel. The label is saved and flushed before its initial
     * version is created. The created event is published last because its payload is read from the
     * label's latest version.
     */
    public PlanLabel createNewPlanLabel(@NotNull Long planId, @Valid @NotNull CreateLabelRequest createLabelRequest) {
        Plan plan = planService.getPlan(planId);

        checkLabelName(planId, createLabelRequest.getLabelName(), null);

        PlanLabel planLabel =  planLabelRepository.saveAndFlush(PlanLabel.builder()
                .planId(planId)
                .plan(plan)
                .name(createLabelRequest.getLabelName())
                .color(createLabelRequest.getColor())
                .build()
        );

        planLabelVersionService.createInitialVersion(planLabel);

        publishPlanLabelCreated(planLabel);
        LOGGER.debug("create label (id: {}, name: {}) for plan (id: {})",
                planLabel.getId(), planLabel.getName(), planId);

        return planLabel;
    }

    /**
     * Passing null as labelId makes any existing label with the name a conflict, which is what
     * creation needs. Passing the label's own id lets a rename keep its current name: if label 7
     * is named "web", renaming 7 to "web" passes, while renaming label 8 to "web" throws
     * ValidationException.
     */
    private void checkLabelName(Long planId, @NotBlank String labelName, Long labelId) {
        PlanLabel planLabelByName = planLabelRepository.findByPlanIdAndName(planId, labelName).orElse(null);
        if (planLabelByName != null && !planLabelByName.getId().equals(labelId)) {
            throw new ValidationException("The label '%s' already exists in this plan '%d'".formatted(labelName, planId));
        }
    }

    public void publishPlanLabelCreated(PlanLabel planLabel) {
        applicationEventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(EventType.PLAN_LABEL_CREATED)
                .payload(PlanLabelVersionMapper.toPlanLabelVersionView(PlanLabelVersionMapper.toPlanLabelVersion(planLabel.getLatestVersion())))
                .build());
    }

    /**
     * Throws PlanLabelNotFoundException when the label is not in the plan, so no event is
     * published for a missing label.
     */
    public void publishPlanLabelCreated(Long planId, Long labelId) {
        publishPlanLabelCreated(getPlanLabel(planId, labelId));
    }

    @Transactional
    public PlanLabelVersionView updatePlanLabel(@NotNull Long planId, @NotNull Long labelId, @NotNull @Valid UpdateLabelRequest request) {
        PlanLabel planLabel = getPlanLabel(planId, labelId);

        // The name check excludes this label, so saving with an unchanged name does not fail.
        checkLabelName(planId, request.name(), labelId);

        LOGGER.debug("update label (id: {}) for plan (id: {})", labelId, planId);

        planLabel.setName(request.name());
        planLabel.setColor(request.color());

        return PlanLabelVersionMapper.toPlanLabelVersionView(
                PlanLabelVersionMapper.toPlanLabelVersion(
                        planLabelRepository.saveAndFlush(planLabel).getLatestVersion()));
    }

    /**
     * Deletion is refused once the label has more than one version. A null or single-entry version
     * list allows it. The refresh event is published after the delete so listeners are told about
     * a label that is already gone.
     */
    @Transactional
    public void deletePlanLabel(@NotNull Long planId, @NotNull Long labelId) {
        PlanLabel planLabel = getPlanLabel(planId, labelId);
        if (planLabel != null && Optional.ofNullable(planLabel.getVersions()).orElse(Collections.emptyList()).size() > 1) {
            throw new ApiException("Label can not be deleted, since it has replication policies");
        }
        LOGGER.debug("delete label (id: {}) from plan (id: {}) ", labelId, planId);
        planLabelRepository.deleteById(labelId);
        applicationEventPublisher.publishEvent(new RefreshPlanRequestEvent(planId,labelId,false));

    }

    /**
     * A null or empty id list returns an empty list without loading the plan. Cluster labels are
     * read from the plan's source managed cluster and imported into the plan's latest version. The
     * new labels are then re-read by id, so labels skipped for a name clash are missing from the
     * result.
     */
    @Transactional
    public List<PlanLabelVersionView> importClusterLabels(@NotNull Long planId, List<Long> selectedClusterLabelIds) {
        if (CollectionUtils.isEmpty(selectedClusterLabelIds)) {
            LOGGER.warn("Empty cluster label ids provided for import to plan (id: {}), skipping import", planId);
            return Collections.emptyList();
        }

        Plan plan = planService.getPlan(planId);

        List<ClusterLabel> selectedClusterLabels = clusterLabelService.getLabelByIdList(plan.getSourceManagedClusterId(), selectedClusterLabelIds);

        List<Long> newPlanLabelIds = importClusterLabels(plan.getLatestVersion(), selectedClusterLabels)
                .stream()
                .map(Label::getId)
                .toList();

        return PlanLabelMapper.toPlanLabelVersionViews(
                planLabelRepository.findAllByPlanIdAndIdIsIn(planId, newPlanLabelIds));
    }

    /**
     * A cluster label is skipped when the plan already has a label with that name. For example,
     * importing "a", "b" and "c" into a plan that already has "b" creates and returns only "a" and
     * "c". Each new label is flushed before the next name lookup, so within one transaction a
     * second cluster label with the same name in the list is skipped too.
     */
    public List<PlanLabel> importClusterLabels(@NotNull PlanVersion planVersion, List<ClusterLabel> selectedClusterLabels) {
        if (CollectionUtils.isEmpty(selectedClusterLabels)) {
            return Collections.emptyList();
        }

        List<PlanLabel> importedPlanLabels = new ArrayList<>();

        for (ClusterLabel clusterLabel : selectedClusterLabels) {
            PlanLabel existingPlanLabel = planLabelRepository.findByPlanIdAndName(planVersion.getPlanId(), clusterLabel.getName())
                    .orElse(null);
            if (existingPlanLabel != null) {
                LOGGER.debug("Label with name '{}' already exists in planVersion (id: {}), skipping import",
                        clusterLabel.getName(), planVersion.getPlanId());
                continue;
            }

            PlanLabel planLabel = planLabelRepository.saveAndFlush(PlanLabel.builder()
                    .planId(planVersion.getPlanId())
                    .name(clusterLabel.getName())
                    .color(clusterLabel.getColor())
                    .plan(planVersion.getPlan())
                    .build()
            );

            // The version is imported from the cluster label only after the plan label has been
            // saved, so the version can refer to a persisted label.
            planLabelVersionService.importLabelVersion(planLabel, clusterLabel);

            importedPlanLabels.add(planLabel);
            LOGGER.debug("Imported label (id: {}, name: {}) for planVersion (id: {}, version: {}) from managed cluster (id: {})",
                    planLabel.getId(), planLabel.getName(), planVersion.getPlanId(), planVersion.getPlanVersionNo(), clusterLabel.getManagedClusterId());
        }

        return importedPlanLabels;
    }

    /**
     * A null or empty name list returns an empty list without querying.
     */
    @Override
    public List<PlanLabel> getLabelByNameList(Long planId, List<String> labelNames) {
        if (CollectionUtils.isEmpty(labelNames)) {
            return Collections.emptyList();
        }

        return planLabelRepository.findAllByPlanIdAndNameIsIn(planId, labelNames);
    }

    /**
     * A null or empty id list returns an empty list without querying.
     */
    @Override
    public List<PlanLabel> getLabelByIdList(Long planId, List<Long> labelIds) {
        if (CollectionUtils.isEmpty(labelIds)) {
            return Collections.emptyList();
        }

        return planLabelRepository.findAllByPlanIdAndIdIsIn(planId, labelIds);
    }

    public int countLabels(Long planId, String nameFilter) {
        return planLabelRepository.countByPlanId(planId, nameFilter);
    }

    /**
     * Version rows for the given plan version are deleted first. The labels themselves are removed
     * only when no version rows remain for the plan at all. If any remain, it logs a warning and
     * keeps every label, so labels still referenced by other plan versions survive.
     */
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        planLabelVersionService.deleteByPlanVersion(planId, latestVersionNo);

        if (planLabelVersionService.countByPlanId(planId) > 0) {
            LOGGER.warn("Some PlanLabelVersion entries still exist for planId: {} after deleting by plan version: {}", planId, latestVersionNo);
            return;
        }

        int deleted = planLabelRepository.deleteByPlanVersion(planId);
        LOGGER.trace("Deleted {} PlanLabel entries for planId: {}, planVersionNo: {}", deleted, planId, latestVersionNo);
    }

    /**
     * The configured default name falls back to "Unknown" when unset. An existing label with that
     * name is returned; otherwise one is created, which also publishes a created event.
     */
    public PlanLabel getDefaultPlanLabel(Long planId) {
        final String labelName = Optional.ofNullable(labelProperties.defaultName()).orElse("Unknown");

        return planLabelRepository.findByPlanIdAndName(planId, labelName)
                .orElseGet(() -> {
                    return createDefaultLabel(planId);
                });
    }

    public PlanLabel createDefaultLabel(Long planId) {
        final String labelName = Optional.ofNullable(labelProperties.defaultName()).orElse("Unknown");

        // Counts with the default name as the filter; any match makes the call throw, so it must
        // not be called while such a label exists.
        if (planLabelRepository.countByPlanId(planId, labelName) > 0) {
            throw new ValidationException("Default label '%s' already exists for plan (id: %d)".formatted(labelName, planId));
        }

        CreateLabelRequest createLabelRequest = CreateLabelRequest.builder()
                .labelName(labelName)
                .color(labelProperties.defaultColor())
                .build();

        // Goes through createNewPlanLabel, so the plan lookup, name check, initial version and
        // created event all apply to the default label as well.
        PlanLabel newPlanLabel = createNewPlanLabel(planId, createLabelRequest);

        LOGGER.info("Created default label '{}' for plan (id: {})", labelName, planId);

        return newPlanLabel;
    }
}
