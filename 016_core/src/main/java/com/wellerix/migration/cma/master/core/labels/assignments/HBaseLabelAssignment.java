/*
 * Links HBase tables to label versions without dependency expansion. getDependentItems and
 * loadDependencies return empty assignments, so with or without dependencies, merge yields only
 * the selected tables, with duplicates collapsed. Selected tables are fetched through the table
 * service. addItemsToLabel and removeItemsFromLabel save or delete join rows built from the label
 * version's id and number and the table id, using HBaseTableLabelsRepository. getUnassignedItems
 * ignores its input and returns an empty result.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTableLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTableLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.data.hbase.HBaseTableService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class HBaseLabelAssignment extends AbstractLabelAssignment<HBaseTable> {

  /**
   * Holds the HBase table label join rows that are saved and deleted by composite key.
   */
  private final HBaseTableLabelsRepository repository;

  private final HBaseTableService hBaseTableService;


  @Override
  public LabelAssignment loadAssignment(ManagedClusterPK id, LabelAssignmentRequest assignIds) {
    // The cluster id is not used; tables are fetched only by the ids in the request.
    Collection<HBaseTable> hBaseTables = hBaseTableService
    .getHBaseTablesByIdList(assignIds.getHbaseTableIds());
    // The dependent part is always empty, so only the fetched tables are carried forward.
    return this.getDependentItems(hBaseTables).setHbaseTables(hBaseTables);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<HBaseTable> items) {
    // No dependent items in case of HBase
    return new LabelAssignment();
  }

  /**
   * Returns an empty assignment, so with dependencies on, merge adds nothing beyond the selection.
   */
  @Override
  public LabelAssignment loadDependencies(ManagedClusterPK id, List<LabelAssignment> dependentApps) {
    // No dependent items in case of HBase
    return new LabelAssignment();
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependencies, Collection<LabelAssignment> selectedToLabel) {
    // Unions tables from the dependencies and every selected assignment in a HashSet, skipping
    // null assignments and null lists.
    Set<HBaseTable> hBaseTables = new HashSet<>(
        dependencies != null && dependencies.hbaseTables != null
            ? dependencies.hbaseTables
            : Collections.emptyList());

    if (CollectionUtils.isNotEmpty(selectedToLabel)) {
      selectedToLabel.forEach(model ->
          // collect items
          hBaseTables.addAll(model != null && model.hbaseTables != null
              ? model.hbaseTables
              : Collections.emptyList()));
    }
    return new LabelAssignment().setHbaseTables(new ArrayList<>(hBaseTables));
  }

  @Override
  protected Collection<HBaseTable> getItems(Label labelUpdates) {
    // Reads only the label's latest version; a null result is replaced with an empty list in the
    // base class.
    return labelUpdates.getLatestVersion().getHBaseTables();
  }

  @Override
  protected Collection<HBaseTable> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.hbaseTables;
  }

  /**
   * If the response version has no tables yet, the changed set becomes its table list. Otherwise
   * the changed tables are removed from the existing list.
   */
  @Override
  protected void setDeltaChanges(Label collectorUpdates,
      Set<HBaseTable> updatedAssignments) {
    LabelVersion latestVersion = collectorUpdates.getLatestVersion();

    if (latestVersion.getHBaseTables() == null) {
      // set all
      latestVersion.setHBaseTables(updatedAssignments);
    } else {
      // otherwise drop the updated assignments from the existing ones
      latestVersion.getHBaseTables().removeAll(updatedAssignments);
    }
  }

  @Override
  protected void addItemsToLabel(LabelVersion labelVersion, Set<HBaseTable> assignments) {
    // The constructor takes label id, version number, table id and label, in that order.
    repository.saveAll(assignments.stream().map(hbaseTable -> new HBaseTableLabels(
            labelVersion.getLabelId(),
            labelVersion.getLabelVersionNo(),
            hbaseTable.getId(),
            labelVersion.getLabel()))
        .toList());
  }

  @Override
  protected void removeItemsFromLabel(LabelVersion labelVersion, Set<HBaseTable> assignments) {
    // Builds keys from the same label id, version number and table id that addItemsToLabel saves,
    // so deletion matches saved rows.
    repository.deleteAllByIdInBatch(assignments.stream().map(
        hbaseTable -> new HBaseTableLabelsPK(
            labelVersion.getLabelId(),
            labelVersion.getLabelVersionNo(),
            hbaseTable.getId())
    ).collect(Collectors.toSet()));
  }

  @Override
  public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> labelVersions,
      LabelAssignmentRequest request) {
    // Not yet implemented for HBase
    log.debug("HBase unassigned items are not yet implemented.");
    // Returns an empty result for every request, so no HBase ids are ever reported as unassigned.
    return new UnAssignedItems();
  }

}
