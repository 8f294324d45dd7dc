/*
 * Adds, removes, imports and copies the items assigned to a plan's labels, such as HDFS and Ozone
 * locations, Hive and HBase tables, job and Spark records and Ranger policies, building on the
 * generic steps in BaseLabelAssignmentService. The public mutators load the plan label, take the
 * cluster id from the plan's source managed cluster and run the base step. They then publish a
 * RefreshPlanRequestEvent so the plan is refreshed after its label changed. copyItems and
 * addUnAssignedItemsToDefaultLabel walk the inherited handler list directly and give each handler
 * the same input.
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
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PlanLabelAssignmentService extends BaseLabelAssignmentService<PlanLabel> {

    private final PlanLabelService planLabelService;

    /**
     * Only refreshPlan uses this. The event carries the plan id, an optional label id and whether
     * the label counts as new.
     */
    private final ApplicationEventPublisher applicationEventPublisher;

    public PlanLabelAssignmentService(PlanLabelService planLabelService,
                                      List<AbstractLabelAssignment<?>> labelAssignments,
                                      ApplicationEventPublisher applicationEventPublisher) {
        // The base class keeps the handler list. copyItems and addUnAssignedItemsToDefaultLabel
        // read it through the inherited labelAssignments field.
        super(labelAssignments);
        this.planLabelService = planLabelService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * The refresh is requested only after the base add returns, with no label id and isNewLabel
     * false, so an exception in the base step means no event is published.
     */
    public PlanLabel addItemsToLabel(Long planId, Long labelId, LabelAssignmentRequest request) {
        var planLabel = planLabelService.getPlanLabel(planId, labelId);
        var managedClusterId = planLabel.getPlan().getSourceManagedClusterId();
        var changes = super.addItemsToLabel(planLabel, managedClusterId, request);
        refreshPlan(planLabel.getPlan(), null, false);
        return changes;
    }

    /**
     * Builds a new PlanLabel rather than reusing the loaded entity. It carries only the id, plan
     * id, color and name, plus a fresh latest-version object whose back-reference points to this
     * copy. A null latestVersionNo falls back to 1: a label with no number gets version 1, and one
     * at 3 stays at 3.
     */
    @Override
    protected PlanLabel createCollectorUpdates(PlanLabel planLabel) {
        PlanLabel collectUpdates = new PlanLabel();
        collectUpdates.setId(planLabel.getId());
        collectUpdates.setPlanId(planLabel.getPlanId());
        collectUpdates.setColor(planLabel.getColor());
        collectUpdates.setName(planLabel.getName());
        int currentVersionNo = Optional.ofNullable(planLabel.getLatestVersionNo()).orElse(1);
        collectUpdates.setLatestVersion(PlanLabelVersion.builder().labelId(planLabel.getId()).labelVersionNo(currentVersionNo).label(collectUpdates).build());
        collectUpdates.setLatestVersionNo(currentVersionNo);
        return collectUpdates;
    }

    /**
     * Mirrors addItemsToLabel: same lookup and cluster choice, then the base remove, then a
     * refresh with no label id and isNewLabel false.
     */
    public PlanLabel removeItemsFromLabel(Long planId, Long labelId, LabelAssignmentRequest request) {
        var planLabel = planLabelService.getPlanLabel(planId, labelId);
        var managedClusterId = planLabel.getPlan().getSourceManagedClusterId();
        var changes = super.removeItemsFromLabel(planLabel, managedClusterId, request);
        refreshPlan(planLabel.getPlan(), null, false);
        return changes;
    }

    public void copyItems(@NotNull PlanLabelVersion existingPlanLabelVersion, @NotNull PlanLabelVersion newPlanLabelVersion) {
        // Null sets on the source version become empty sets, so every handler gets nine non-null
        // sets bundled in one LabelAssignment. Each handler receives the same one-element list to
        // write into the new version. No refresh event is published here.
        var toAdd = new LabelAssignment()
                .setHdfsLocations(Optional.ofNullable(existingPlanLabelVersion.getHdfsLocations()).orElse(Collections.emptySet()))
                .setHiveTables(Optional.ofNullable(existingPlanLabelVersion.getHiveTables()).orElse(Collections.emptySet()))
                .setHbaseTables(Optional.ofNullable(existingPlanLabelVersion.getHBaseTables()).orElse(Collections.emptySet()))
                .setOzoneLocations(Optional.ofNullable(existingPlanLabelVersion.getOzoneLocations()).orElse(Collections.emptySet()))
                .setHiveSQLFiles(Optional.ofNullable(existingPlanLabelVersion.getHiveSQLFiles()).orElse(Collections.emptySet()))
                .setOozieJobDefinitions(Optional.ofNullable(existingPlanLabelVersion.getOozieJobDefinitions()).orElse(Collections.emptySet()))
                .setSparkAppExecutions(Optional.ofNullable(existingPlanLabelVersion.getSparkAppExecutions()).orElse(Collections.emptySet()))
                .setCdeAirflows(Optional.ofNullable(existingPlanLabelVersion.getCdeAirflows()).orElse(Collections.emptySet()))
                .setRangerPolicies(Optional.ofNullable(existingPlanLabelVersion.getRangerPolicies()).orElse(Collections.emptySet()));
        for (AbstractLabelAssignment<?> p : labelAssignments) {
            p.addItemsToLabelVersion(newPlanLabelVersion, List.of(toAdd));
        }

    }

    /**
     * Adds items not yet assigned to any of the plan's labels to the plan's default label,
     * passing on the request's subfolder and dependency flags.
     */
    public void addUnAssignedItemsToDefaultLabel(Plan plan, LabelAssignmentRequest request) {
        // Collects into a set the (label id, version number) key of each label version on the
        // plan's latest version. Each handler is given this set when asked for unassigned items.
        var planLabelVersionIds = plan.getLatestVersion()
                .getPlanLabelVersions()
                .stream()
                .map(planLabelVersion -> new LabelVersionPK(planLabelVersion.getLabelId(), planLabelVersion.getLabelVersionNo()))
                .collect(Collectors.toSet());

        // Unassigned items from all handlers are folded into one with UnAssignedItems::merge. The
        // else branch runs when there are no handlers, because reduce then yields an empty
        // Optional, and also when the merged result is empty. So the default label is looked up
        // and changed only when there is something to add.
        labelAssignments.stream()
                .map(labelAssignment -> labelAssignment.getUnassignedItems(planLabelVersionIds, request))
                .reduce(UnAssignedItems::merge)
                .filter(unAssignedItems -> !unAssignedItems.isEmpty())
                .ifPresentOrElse(unAssignedItems -> {
                    var planLabel = planLabelService.getDefaultPlanLabel(plan.getId());
                    // Each null id list becomes an empty list before List.copyOf, which throws on
                    // a null collection and returns an unmodifiable copy.
                    var addItemsToLabelRequest = LabelAssignmentRequest.builder()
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
                    // Calls the base add directly rather than this class's addItemsToLabel, which
                    // would look the label up again and publish a refresh with no label id. Here a
                    // single refresh follows, naming the default label with isNewLabel true.
                    super.addItemsToLabel(planLabel, plan.getSourceManagedClusterId(), addItemsToLabelRequest);
                    LOGGER.info("Added unassigned items to new label (id: {}, name: {}) for plan (id: {})", planLabel.getId(), planLabel.getName(), plan.getId());
                    refreshPlan(plan, planLabel.getId(), true);
                }, () -> {
                    LOGGER.info("No unassigned items found for plan (id: {})", plan.getId());
                });
    }

    /**
     * This is the shared last step of add, remove, import and default-label assignment. Only the
     * plan's id goes into the event.
     */
    private void refreshPlan(Plan plan, Long planLabelId, boolean isNewLabel) {
        applicationEventPublisher.publishEvent(new RefreshPlanRequestEvent(plan.getId(), planLabelId, isNewLabel));

    }

    /**
     * Overrides the base class method to refresh the plan after importing items to the label.
     * Ensures plan refresh only happens for PlanLabel.
     */
    @Override
    public void importItemsToLabel(Label label, ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
        super.importItemsToLabel(label, managedClusterId, request);
        // The base import has already run for any label type. For a non-plan label only the
        // refresh is skipped and a warning logged.
        if (label instanceof PlanLabel) {
            PlanLabel planLabel = (PlanLabel) label;
            refreshPlan(planLabel.getPlan(), planLabel.getId(), true);
        } else {
            LOGGER.warn("importItemsToLabel called for non-PlanLabel instance: {}", label.getClass().getName());
        }
    }
}
