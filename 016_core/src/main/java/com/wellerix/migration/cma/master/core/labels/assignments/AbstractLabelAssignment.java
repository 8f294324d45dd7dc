package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

/**
 * One subclass per item type T. Selected items are loaded, optionally expanded with their
 * dependencies and merged, then written to or removed from a label's latest version, with the
 * items actually changed recorded on a separate delta label.
 */
public abstract class AbstractLabelAssignment<T> {

  /**
   * Load label assignments from source with given ids
   *
   * @param id       cluster id
   * @param assignIds ids of item to add
   * @return list of selected items to assign into label
   */
  public abstract LabelAssignment loadAssignment(ManagedClusterPK id, LabelAssignmentRequest assignIds);

  /**
   * Populates items to fetch the dependencies
   *
   * @param appId the cluster id
   * @param assignments the selected assignments
   * @return the dependent assignments
   */
  public abstract LabelAssignment loadDependencies(ManagedClusterPK appId,
      List<LabelAssignment> assignments);

  /**
   * Merges the dependent items
   *
   * @param dependencies the dependent assignments
   * @return the merged assignments
   */
  public abstract LabelAssignment merge(LabelAssignment dependencies,
      Collection<LabelAssignment> selectedToLabel);

  /**
   * Provides the dependent assignments based on the provided scan application dependencies
   * parameter
   *
   * @param dependencyApplications populate dependencies from these applications
   */
  protected abstract LabelAssignment getDependentItems(Collection<T> dependencyApplications);

  /**
   * Provides the dependent assignments from the label
   *
   * @param app label to provide the dependencies
   */
  public LabelAssignment getDependentItems(Label app) {
    return this.getDependentItems(this.getItems(app));
  }

  /**
   * Only items not already on the collector's latest version are written. For example, saved {a,b}
   * and requested {b,c} writes just {c}, and {c} becomes the delta. A null saved collection counts
   * as empty.
   */
  public void addItems(Label collector, List<LabelAssignment> toAdd, Label response) {
    Collection<T> savedItems = Optional.ofNullable(this.getItems(collector))
        .orElse(Collections.emptyList());

    Set<T> toAddAssignment = this.getItems(toAdd);

    if (CollectionUtils.isNotEmpty(toAddAssignment)) {
      // Matching relies on T's equals and hashCode. The set is modified in place, so the delta
      // below sees the reduced set.
      toAddAssignment.removeAll(savedItems);

      // upsert items to config collector repo
      this.addItemsToLabel(collector.getLatestVersion(), toAddAssignment);
    }

    // set the delta assignments
    this.setDeltaChanges(response, toAddAssignment);
  }

  /**
   * Imports the items to the collector
   *
   * @param collector collector repository
   * @param toAdd     items to add to assignment
   */
  public void importItems(Label collector, List<LabelAssignment> toAdd) {
    this.addItemsToLabelVersion(collector.getLatestVersion(), toAdd);
  }

  /**
   * Unlike addItems, this does not subtract items already on the version and records no delta.
   */
  public void addItemsToLabelVersion(LabelVersion collector, List<LabelAssignment> toAdd) {

    Set<T> toAddAssignment = this.getItems(toAdd);

    if (CollectionUtils.isNotEmpty(toAddAssignment)) {

      // upsert items to config collector repo
      this.addItemsToLabel(collector, toAddAssignment);
    }

  }

  /**
   * Removes the items
   *
   * @param collector      collector
   * @param toRemove       items to remove
   * @param collectUpdates delta tracking
   */
  public void removeItems(Label collector, List<LabelAssignment> toRemove, Label collectUpdates) {
    Collection<T> savedItems = Optional.ofNullable(this.getItems(collector))
        .orElse(Collections.emptyList());

    Set<T> toRemoveAssignment = this.getItems(toRemove);

    if (CollectionUtils.isNotEmpty(toRemoveAssignment)) {
      // Keeps only items currently on the label, so the delete and the delta cover real removals
      // only. For example, saved {a,b} and requested {b,c} removes just {b}.
      toRemoveAssignment.removeIf(m -> !savedItems.contains(m));
      this.removeItemsFromLabel(collector.getLatestVersion(), toRemoveAssignment);
    }

    // set the delta assignments
    this.setDeltaChanges(collectUpdates, toRemoveAssignment);
  }

  /**
   * Provides the items of the given set
   *
   * @param labelAssignments set from which items has to be included
   * @return set of item generic type
   */
  private Set<T> getItems(List<LabelAssignment> labelAssignments) {
    // Every handler receives the full list of assignments and picks out its own field. Null or
    // empty item collections are skipped, and duplicates across assignments collapse into one
    // entry.
    return labelAssignments.stream().flatMap(toAddModel -> {
      Collection<T> items = this.getItems(toAddModel);
      return CollectionUtils.isNotEmpty(items) ? items.stream() : Stream.empty();
    }).collect(Collectors.toSet());
  }

  /**
   * Provides the items of the label
   *
   * @param labelUpdates label
   * @return set of item generic type
   */
  protected abstract Collection<T> getItems(Label labelUpdates);

  /**
   * Provides the items of the assignment
   *
   * @param labelAssignment consists of label assignments
   * @return set of item generic type
   */
  protected abstract Collection<T> getItems(LabelAssignment labelAssignment);


  /**
   * Sets the delta changes to the globalCollector
   *
   * @param collectorUpdates data to keep track of the delta changes
   * @param updatedAssignments updated assignments
   */
  protected abstract void setDeltaChanges(Label collectorUpdates,
      Set<T> updatedAssignments);

  /**
   * Adds multiple items to collector
   *  @param labelVersion label version
   * @param updatedAssignments changes to add
   */
  protected abstract void addItemsToLabel(LabelVersion labelVersion, Set<T> updatedAssignments);

  /**
   * Removes multiple items from the given collector
   *  @param label            collector
   * @param updatedAssignments items to remove
   */
  protected abstract void removeItemsFromLabel(LabelVersion label, Set<T> updatedAssignments);

  /**
   * Returns the requested ids of this type that are not on any of the given label versions.
   */
  public abstract UnAssignedItems getUnassignedItems(Set<LabelVersionPK> labelVersions,
      LabelAssignmentRequest request);

}
