package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Provides the base method to include dependency modification Handler classes should implement this
 * to modify the global collector information
 */
@RequiredArgsConstructor
@Slf4j
public abstract class BaseLabelAssignmentService<L extends Label> {

  /**
   * Handlers run in this list's order at every stage. Each handler is given the assignments
   * produced by all handlers, not just its own.
   */
  protected final List<AbstractLabelAssignment<?>> labelAssignments;

  /**
   * Copies the dependency object items to labelled objects of global collector
   *
   * @param request ids to be labelled
   */
  protected L addItemsToLabel(L assignedLabel, ManagedClusterPK id,
      LabelAssignmentRequest request) {
    List<LabelAssignment> selectedAssignments = new ArrayList<>();
    List<LabelAssignment> toAdd = new ArrayList<>();

    // Produces one assignment per handler. Dependency ids recorded by one handler stay visible to
    // every handler in the next step.
    labelAssignments.forEach(
        assignment -> selectedAssignments.add(assignment.loadAssignment(id, request)));

    // With dependencies, each handler merges the dependencies it resolved with all selections.
    // Without them, the raw selections are used as they are.
    if (request.isWithDependencies()) {
      for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
        LabelAssignment dependencies = assignment.loadDependencies(id, selectedAssignments);
        LabelAssignment mergedItem = assignment.merge(dependencies, selectedAssignments);
        toAdd.add(mergedItem);
      }
    } else {
      toAdd = selectedAssignments;
    }

    // Collect updates to change assignments with version
    L collectUpdates = this.createCollectorUpdates(assignedLabel);

    for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
      assignment.addItems(assignedLabel, toAdd, collectUpdates);
    }

    return collectUpdates;
  }

  /**
   * creates collector object that will track the delta changes
   *
   * @param assignedCollector global assigned collector
   * @return collector to track the delta changes
   */
  protected abstract L createCollectorUpdates(L assignedCollector);

  /**
   * Removes the items from the repository
   *
   * @param label collector
   * @param id cluster id
   * @param removeAssignIds item ids to remove
   */
  protected L removeItemsFromLabel(L label, ManagedClusterPK id,
      LabelAssignmentRequest removeAssignIds) {
    // Uses the same load, expand and merge sequence as addItemsToLabel, so a with-dependencies
    // removal also drops the dependencies that an add would pull in.
    List<LabelAssignment> selectedAssignments = new ArrayList<>();
    List<LabelAssignment> toRemove = new ArrayList<>();

    labelAssignments.forEach(assignment -> selectedAssignments.add(
        assignment.loadAssignment(id, removeAssignIds)));

    if (removeAssignIds.isWithDependencies()) {
      for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
        LabelAssignment dependencies = assignment.loadDependencies(id, selectedAssignments);
        LabelAssignment mergedItem = assignment.merge(dependencies, selectedAssignments);
        toRemove.add(mergedItem);
      }
    } else {
      toRemove = selectedAssignments;
    }

    // Collect updates to change assignments with version
    L collectUpdates = this.createCollectorUpdates(label);

    for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
      assignment.removeItems(label, toRemove, collectUpdates);
    }

    return collectUpdates;
  }

  /**
   * Import items to collector repository
   *
   * @param collector collector repo
   * @param importAssignIds items to import
   * @param accountId cluster id
   */
  public void importItemsToLabel(Label collector, ManagedClusterPK accountId,
      LabelAssignmentRequest importAssignIds) {
    // Import writes straight to the latest version. It does not diff against saved items and
    // returns no delta.
    log.debug("Import items to Label (id: {}, name: {})", collector.getId(),
        collector.getName());
    List<LabelAssignment> selectedAssignments = new ArrayList<>();
    this.labelAssignments.forEach(assignment -> selectedAssignments.add(
        assignment.loadAssignment(accountId, importAssignIds)));
    List<LabelAssignment> toAdd = new ArrayList<>();

    if (importAssignIds.isWithDependencies()) {
      for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
        LabelAssignment dependencies = assignment.loadDependencies(accountId, selectedAssignments);
        LabelAssignment mergedItem = assignment.merge(dependencies, selectedAssignments);
        toAdd.add(mergedItem);
      }
    } else {
      toAdd.addAll(selectedAssignments);
    }

    for (AbstractLabelAssignment<?> assignment : this.labelAssignments) {
      assignment.importItems(collector, toAdd);
    }
  }

}
