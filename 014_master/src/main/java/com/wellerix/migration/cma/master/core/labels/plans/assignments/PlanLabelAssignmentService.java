/*
 * Plan-specific layer over the shared label assignment logic that adds, removes, copies and
 * imports items on plan labels. Each item kind is handled by one of the AbstractLabelAssignment
 * instances given to the constructor, and copyItems and addUnAssignedItemsToDefaultLabel loop over
 * them directly. Requests made by plan and label id first load the label through PlanLabelService,
 * then pass the plan's source managed cluster id to the base class. After adding, removing,
 * importing or default-label changes, the code publishes a RefreshPlanRequestEvent with Spring's
 * event publisher. Items that none of the plan's current label versions cover can be gathered and
 * placed on the plan's default label.
 */
package com.wellerix.migration.cma.master.core.labels.plans.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.core.labels.assignments.AbstractLabelAssignment;
import com.wellerix.migration.cma.master.core.labels.assignments.BaseLabelAssignmentService;
import com.wellerix.migration.cma.master.core.labels.assignments.LabelAssignment;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelService;
import com.wellerix.migration.cma.master.core.plans.RefreshPlanRequestEvent;

import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PlanLabelAssignmentService extends BaseLabelAssignmentService<PlanLabel> {

    private final PlanLabelService planLabelService;

    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Spring fills the list with every AbstractLabelAssignment bean, and the list is handed to the
     * base class.
     */
    public PlanLabelAssignmentService(final PlanLabelService planLabelService,
                                      final List<AbstractLabelAssignment<?>> labelAssignments,
                                      final ApplicationEventPublisher applicationEventPublisher) {
        super(labelAssignments);
        this.planLabelService = planLabelService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * The base class applies the change first. Only then is the refresh event published, with no
     * label id and isNewLabel false, because an existing label was edited.
     */
    public PlanLabel addItemsToLabel(final Long planId, final Long labelId, final LabelAssignmentRequest request) {
        final PlanLabel planLabel = planLabelService.getPlanLabel(planId, labelId);
        final ManagedClusterPK managedClusterId = planLabel.getPlan().getSourceManagedClusterId();
        final PlanLabel changes = super.addItemsToLabel(planLabel, managedClusterId, request);
        refreshPlan(planLabel.getPlan(), null, false);
        return changes;
    }

    @Override
    protected PlanLabel createCollectorUpdates(final PlanLabel planLabel) {
        final var collectUpdates = new PlanLabel();
        collectUpdates.setId(planLabel.getId());
        collectUpdates.setPlanId(planLabel.getPlanId());
        collectUpdates.setColor(planLabel.getColor());
        collectUpdates.setName(planLabel.getName());

        // Example: a label whose latestVersionNo is null is treated as version 1, and one at 4
        // stays 4.
        final int currentVersionNo = Optional.ofNullable(planLabel.getLatestVersionNo()).orElse(1);

        collectUpdates.setLatestVersion(PlanLabelVersion.builder()
                .labelId(planLabel.getId())
                .labelVersionNo(currentVersionNo)
                .label(collectUpdates)
                .build());
        collectUpdates.setLatestVersionNo(currentVersionNo);

        return collectUpdates;

    }

    /**
     * Same flow as addItemsToLabel, but the base class removes the items; the refresh event again
     * has no label id and isNewLabel false.
     */
    public PlanLabel removeItemsFromLabel(final Long planId, final Long labelId, final LabelAssignmentRequest request) {
        final PlanLabel planLabel = planLabelService.getPlanLabel(planId, labelId);
        final ManagedClusterPK managedClusterId = planLabel.getPlan().getSourceManagedClusterId();
        final PlanLabel changes = super.removeItemsFromLabel(planLabel, managedClusterId, request);
        refreshPlan(planLabel.getPlan(), null, false);
        return changes;
    }

    /**
     * Wraps all nine item sets of the existing version into one LabelAssignment, with null sets
     * read as empty. Every handler then gets the new version as its target and the same
     * one-element list.
     */
    public void copyItems(final @NotNull PlanLabelVersion existingPlanLabelVersion,
                          final @NotNull PlanLabelVersion newPlanLabelVersion) {

        final LabelAssignment toAdd = new LabelAssignment()
                .setHdfsLocations(Optional.ofNullable(existingPlanLabelVersion.getHdfsLocations()).orElse(Collections.emptySet()))
                .setHiveTables(Optional.ofNullable(existingPlanLabelVersion.getHiveTables()).orElse(Collections.emptySet()))
                .setHbaseTables(Optional.ofNullable(existingPlanLabelVersion.getHBaseTables()).orElse(Collections.emptySet()))
                .setOzoneLocations(Optional.ofNullable(existingPlanLabelVersion.getOzoneLocations()).orElse(Collections.emptySet()))
                .setHiveSQLFiles(Optional.ofNullable(existingPlanLabelVersion.getHiveSQLFiles()).orElse(Collections.emptySet()))
                .setOozieJobDefinitions(Optional.ofNullable(existingPlanLabelVersion.getOozieJobDefinitions()).orElse(Collections.emptySet()))
                .setSparkAppExecutions(Optional.ofNullable(existingPlanLabelVersion.getSparkAppExecutions()).orElse(Collections.emptySet()))
                .setCdeAirflows(Optional.ofNullable(existingPlanLabelVersion.getCdeAirflows()).orElse(Collections.emptySet()))
                .setRangerPolicies(Optional.ofNullable(existingPlanLabelVersion.getRangerPolicies()).orElse(Collections.emptySet()));

        for (AbstractLabelAssignment<?> labelAssignment : labelAssignments) {
            labelAssignment.addItemsToLabelVersion(newPlanLabelVersion, List.of(toAdd));
        }

    }

    /**
     * Add un-assigned items to the default label
     */
    public void addUnAssignedItemsToDefaultLabel(final Plan plan, final LabelAssignmentRequest request) {

        // Keys of the label versions in the plan's latest version. Every handler receives these
        // keys to work out the unassigned items.
        final Set<LabelVersionPK> planLabelVersionIds = plan.getLatestVersion().getPlanLabelVersions().stream().map(planLabelVersion ->
                new LabelVersionPK(planLabelVersion.getLabelId(), planLabelVersion.getLabelVersionNo())
        ).collect(Collectors.toSet());

        // The handlers' results are merged pairwise. The "none found" branch runs when there are
        // no handlers, since reduce then yields an empty Optional, and also when the merged result
        // reports empty. So the default label is changed only when something was found.
        labelAssignments.stream().map(labelAssignment -> labelAssignment.getUnassignedItems(planLabelVersionIds, request)
                ).reduce(UnAssignedItems::merge).filter(unAssignedItems -> !unAssignedItems.isEmpty())
                .ifPresentOrElse(unAssignedItems -> {
                    // Add items to the Default label
                    final PlanLabel planLabel = planLabelService.getDefaultPlanLabel(plan.getId());
                    // Each missing list becomes an empty one, and List.copyOf makes each list
                    // unmodifiable. The subfolder and dependency flags are taken over from the
                    // caller's request.
                    final LabelAssignmentRequest addItemsToLabelRequest = LabelAssignmentRequest.builder()
                            .hdfsLocationIds(List.copyOf(Optional.ofNullable(unAssignedItems.getHdfsLocationIds()).orElse(Collections.emptyList())))
                            .hiveTableIds(List.copyOf(Optional.ofNullable(unAssignedItems.getHiveTableIds()).orElse(Collections.emptyList())))
                            .hbaseTableIds(List.copyOf(Optional.ofNullable(unAssignedItems.getHbaseTableIds()).orElse(Collections.emptyList())))
                            .ozoneLocationIds(List.copyOf(Optional.ofNullable(unAssignedItems.getOzoneLocationIds()).orElse(Collections.emptyList())))
                            .hiveSQLFiles(List.copyOf(Optional.ofNullable(unAssignedItems.getHiveSQLFiles()).orElse(Collections.emptyList())))
                            .oozieJobDefinitionPaths(List.copyOf(Optional.ofNullable(unAssignedItems.getOozieJobDefinitionPaths()).orElse(Collections.emptyList())))
                            .sparkExecutionIds(List.copyOf(Optional.ofNullable(unAssignedItems.getSparkExecutionIds()).orElse(Collections.emptyList())))
                            .cdeAirflowIds(List.copyOf(Optional.ofNullable(unAssignedItems.getCdeAirflowIds()).orElse(Collections.emptyList())))
                            .rangerPolicyIds(List.copyOf(Optional.ofNullable(unAssignedItems.getRangerPolicyIds()).orElse(Collections.emptyList())))
                            .withSubfolders(request.isWithSubfolders())
                            .withDependencies(request.isWithDependencies())
                            .build();

                    super.addItemsToLabel(planLabel, plan.getSourceManagedClusterId(), addItemsToLabelRequest);

                    log.info("Added unassigned items to new label (id: {}, name: {}) for plan (id: {})", planLabel.getId(), planLabel.getName(), plan.getId());

                    // Unlike edits made by plan and label id, this refresh names the default label
                    // and flags it as new.
                    refreshPlan(plan, planLabel.getId(), true);

                }, () -> log.info("No unassigned items found for plan (id: {})", plan.getId()));
    }

    private void refreshPlan(final Plan plan, final Long planLabelId, boolean isNewLabel) {
        // Every refresh request in this class goes out through this event, carrying the plan id,
        // an optional label id and the new-label flag.
        applicationEventPublisher.publishEvent(new RefreshPlanRequestEvent(plan.getId(), planLabelId, isNewLabel));
    }

    @Override
    public void importItemsToLabel(final Label label, ManagedClusterPK managedClusterId, final LabelAssignmentRequest request) {
        super.importItemsToLabel(label, managedClusterId, request);
        if (label instanceof PlanLabel planLabel) {
            refreshPlan(planLabel.getPlan(), planLabel.getId(), true);
        } else {
            log.warn("importItemsToLabel called for non-PlanLabel instance: {}", label.getClass().getName());
        }
    }

}
