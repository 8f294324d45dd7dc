/*
 * Adapts AbstractLabelAssignment to Hive tables and mirrors table labels onto the tables' parent
 * databases. Requested table IDs are resolved to tables. Dependent assignments supply maps from a
 * database key to table values, which are resolved on the managed cluster, and merge unions
 * dependent and selected tables through a HashSet. Adding tables to a label version saves the
 * table rows and then asks HiveDatabaseLabelsService to associate their databases, skipping
 * associations that already exist. Removing deletes the table rows first, then drops database
 * associations only where no table of that database still holds the version.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class HiveLabelAssignment extends AbstractLabelAssignment<HiveTable> {

    /**
     * Join rows between a label version and a Hive table; consulted by getUnassignedItems.
     */
    private final HiveTableLabelsRepository repository;
    /**
     * Maintains database-level label rows derived from table labels; called only from
     * addItemsToLabel and removeItemsFromLabel.
     */
    private final HiveDatabaseLabelsService hiveDatabaseLabelsService;
    private final HiveTableService hiveTableService;

    @Override
    public LabelAssignment loadAssignment(ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
        // Exactly the requested tables are loaded; there is no expansion step such as the HDFS
        // subfolder option.
        var hiveTables = hiveTableService.getHiveTablesByIdList(request.getHiveTableIds());

        // getDependentItems is empty for Hive tables, so only the tables are carried.
        return getDependentItems(hiveTables).setHiveTables(hiveTables);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HiveTable> items) {
        return new LabelAssignment();
    }

    /**
     * Each dependent assignment maps a key to a collection of values. Maps from all assignments
     * are grouped by key and their value lists concatenated. Example: app1 {db1:[t1]} and app2
     * {db1:[t2], db2:[t3]} give db1:[t1, t2] and db2:[t3]. No distinct step is applied, so a pair
     * named twice is looked up twice.
     */
    @Override
    public LabelAssignment loadDependencies(ManagedClusterPK managedClusterId, List<LabelAssignment> dependentApps) {
        // load HiveTables
        var dependentHiveTableNames = dependentApps.stream()
                                                   .filter(e -> e.dependentHiveTables != null)
                                                   .flatMap(e -> e.dependentHiveTables.entrySet().stream())
                                                   .collect(Collectors.groupingBy(Map.Entry::getKey,
                                                                                  Collectors.flatMapping(tableMap -> tableMap.getValue().stream(), Collectors.toList())));

        // Flattens the grouped map back into (key, value) pairs and calls
        // getHiveTablesByDatabaseAndTable once per pair. The three pairs of the example above mean
        // three service calls, whose results are flattened into one list.
        return new LabelAssignment().setHiveTables(dependentHiveTableNames.entrySet()
                                                                          .stream()
                                                                          .flatMap(e -> e.getValue()
                                                                                         .stream()
                                                                                         .map(v -> new AbstractMap.SimpleEntry<>(e.getKey(),
                                                                                                                                 v)))
                                                                          .flatMap(e -> hiveTableService.getHiveTablesByDatabaseAndTable(managedClusterId,
                                                                                                                                         e.getKey(),
                                                                                                                                         e.getValue()).stream())
                                                                          .collect(Collectors.toList()));
    }


    /**
     * Same union rule as for HDFS: null assignments or null table lists count as empty, and
     * duplicates are judged by HiveTable's equals and hashCode. The output follows HashSet order.
     */
    @Override
    public LabelAssignment merge(LabelAssignment dependentAssignment,
                                 Collection<LabelAssignment> selectedAssignments) {

        Set<HiveTable> hiveTables = new HashSet<>(dependentAssignment != null && dependentAssignment.hiveTables != null
                                                          ? dependentAssignment.hiveTables
                                                          : Collections.emptyList());


        if (CollectionUtils.isNotEmpty(selectedAssignments)) {
            selectedAssignments.forEach(model -> hiveTables.addAll(model != null && model.hiveTables != null
                                                                           ? model.hiveTables
                                                                           : Collections.emptyList()));
        }

        // build results
        return new LabelAssignment().setHiveTables(new ArrayList<>(hiveTables));
    }

    @Override
    protected Collection<HiveTable> getItems(Label label) {
        // Only the label's latest version is read.
        return label.getLatestVersion().getHiveTables();
    }

    @Override
    protected Collection<HiveTable> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hiveTables;
    }

    /**
     * If the latest version has no table set, updatedAssignments itself is installed. Otherwise
     * the updated tables are removed from it. Example: existing {T1, T2} with updated {T2} leaves
     * {T1}.
     */
    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HiveTable> updatedAssignments) {
        var latestVersion = deltaChanges.getLatestVersion();
        if (latestVersion.getHiveTables() == null) {
            latestVersion.setHiveTables(updatedAssignments);
        } else {
            latestVersion.getHiveTables().removeAll(updatedAssignments);
        }
    }

    @Override
    protected void addItemsToLabel(LabelVersion labelVersion, Set<HiveTable> assignments) {
        // Table rows are saved first, keyed by label ID, version number and table ID, before the
        // databases are associated below.
        repository.saveAll(assignments.stream()
                                      .map(hiveTable -> new HiveTableLabels(labelVersion.getLabelId(),
                                                                            labelVersion.getLabelVersionNo(),
                                                                            hiveTable.getId(),
                                                                            labelVersion.getLabel()))
                                      .toList());

        // Tables with a null database ID are skipped, and tables sharing a database collapse to
        // one ID. Example: tables in databases 5, 5 and 6 give {5, 6}.
        Set<Long> databaseIds = assignments.stream()
                                           .map(HiveTable::getHiveDatabaseId)
                                           .filter(Objects::nonNull)
                                           .collect(Collectors.toSet());
        hiveDatabaseLabelsService.saveLabelsForDatabases(databaseIds, labelVersion);
    }

    @Override
    protected void removeItemsFromLabel(LabelVersion labelVersion, Set<HiveTable> assignments) {
        // Removes the table rows by composite key in one bulk delete, without loading them.
        repository.deleteAllByIdInBatch(assignments.stream()
                                                   .map(hiveTable -> new HiveTableLabelsPK(labelVersion.getLabelId(),
                                                                                           labelVersion.getLabelVersionNo(),
                                                                                           hiveTable.getId()))
                                                   .collect(Collectors.toSet()));

        Set<Long> databaseIds = assignments.stream()
                                           .map(HiveTable::getHiveDatabaseId)
                                           .filter(Objects::nonNull)
                                           .collect(Collectors.toSet());
        // Must run after the delete above. removeLabelsForDatabases keeps a database's label while
        // any of its tables still has a row for this version, so calling it earlier would count
        // the tables being removed and keep the database label.
        hiveDatabaseLabelsService.removeLabelsForDatabases(databaseIds, labelVersion);
    }

    @Override
    public UnAssignedItems getUnassignedItems(final Set<LabelVersionPK> existingLabelVersionIds,
                                              final LabelAssignmentRequest request) {

        if (CollectionUtils.isEmpty(request.getHiveTableIds())) {
            return new UnAssignedItems();
        }

        // locationIds holds the requested Hive table IDs, deduplicated.
        final Set<Long> locationIds = new HashSet<>(request.getHiveTableIds());

        final Set<Long> existingLabelIds = existingLabelVersionIds.stream()
                                                                  .map(LabelVersionPK::getLabelId)
                                                                  .collect(Collectors.toSet());

        // The query matches on label ID only. Rows whose (label ID, version) pair is not among
        // existingLabelVersionIds are then dropped, so a table labeled only in an older version
        // counts as unassigned.
        final Set<Long> labeledHiveTableIds = repository.findLabeledHiveTableIds(locationIds, existingLabelIds)
                                                        .stream()
                                                        .filter(hiveTableLabels -> existingLabelVersionIds.contains(new LabelVersionPK(hiveTableLabels.getLabelId(),
                                                                                                                                       hiveTableLabels.getLabelVersionNo())))
                                                        .map(HiveTableLabels::getHiveTableId)
                                                        .collect(Collectors.toSet());

        // Set difference. Example: requested {1, 2, 3} with labeled {2} gives {1, 3}.
        final Set<Long> unassignedLocations = locationIds.stream()
                                                         .filter(id -> !labeledHiveTableIds.contains(id))
                                                         .collect(Collectors.toSet());

        return UnAssignedItems.builder().hiveTableIds(unassignedLocations).build();
    }
}
