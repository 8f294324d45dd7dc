/*
 * Adapts the shared label-assignment workflow of AbstractLabelAssignment to HDFS locations. A
 * request's location IDs are loaded, optionally widened with their sub-locations, and carried in a
 * LabelAssignment. HDFS paths declared by dependent assignments are resolved into locations on the
 * managed cluster, and merge unions dependent and selected locations through a HashSet. Label rows
 * are kept in HdfsLocationLabelsRepository, one per label ID, label version number and location
 * ID: additions are saved and removals are deleted by composite key in a batch. getUnassignedItems
 * reports which requested IDs carry none of the given label versions.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class HdfsLabelAssignment extends AbstractLabelAssignment<HdfsLocation> {

    /**
     * Join rows between a label version and an HDFS location; written by addItemsToLabel and
     * removeItemsFromLabel, and read by getUnassignedItems.
     */
    private final HdfsLocationLabelsRepository repository;
    private final HdfsLocationService hdfsLocationService;

    @Override
    public LabelAssignment loadAssignment(ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
        List<HdfsLocation> updatedHdfsLocations = hdfsLocationService.getHdfsLocationsByIdList(request.getHdfsLocationIds());

        // addAll below mutates the loaded list in place, so the list must be modifiable.
        // Sub-locations are computed from the already loaded locations and appended after them.
        if (request.isWithSubfolders()) {
            updatedHdfsLocations.addAll(hdfsLocationService.collectHdfsSubLocations(updatedHdfsLocations));
        }

        // For HDFS, getDependentItems yields an empty LabelAssignment, so the result carries only
        // the locations.
        return getDependentItems(updatedHdfsLocations).setHdfsLocations(updatedHdfsLocations);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HdfsLocation> items) {
        // HDFS locations pull in no further items. Paths that other assignments depend on arrive
        // through their dependentHdfsPaths in loadDependencies instead.
        return new LabelAssignment();
    }

    /**
     * Gathers dependentHdfsPaths from every dependent assignment, skipping null lists, and removes
     * repeated paths with distinct before resolving them on the cluster in one call. Example: one
     * app listing /data/a and another listing /data/a and /data/b give the path list [/data/a,
     * /data/b].
     */
    @Override
    public LabelAssignment loadDependencies(ManagedClusterPK managedClusterId, List<LabelAssignment> dependentApps) {

        // set-up dependent HDFS locations
        return new LabelAssignment()
                .setHdfsLocations(hdfsLocationService.collectHdfsLocationsByPaths(managedClusterId,
                                                                                  dependentApps.stream().filter(app -> app.dependentHdfsPaths != null)
                                                                                               .flatMap(app -> app.dependentHdfsPaths.stream())
                                                                                               .distinct()
                                                                                               .collect(Collectors.toList())));
    }

    /**
     * A null assignment or a null location list counts as empty. The result follows the HashSet's
     * iteration order, not input order, and duplicates are judged by HdfsLocation's equals and
     * hashCode.
     */
    @Override
    public LabelAssignment merge(LabelAssignment dependentAssignment,
                                 Collection<LabelAssignment> selectedAssignments) {

        Set<HdfsLocation> hdfsLocations = new HashSet<>(dependentAssignment != null && dependentAssignment.hdfsLocations != null
                                                                ? dependentAssignment.hdfsLocations
                                                                : Collections.emptyList());
        // When selectedAssignments is null or empty, only the dependent locations are returned.
        if (CollectionUtils.isNotEmpty(selectedAssignments)) {
            selectedAssignments.forEach(model -> hdfsLocations.addAll(model != null && model.hdfsLocations != null
                                                                              ? model.hdfsLocations
                                                                              : Collections.emptyList()));
        }

        // build results
        return new LabelAssignment().setHdfsLocations(new ArrayList<>(hdfsLocations));
    }


    @Override
    protected Collection<HdfsLocation> getItems(Label label) {
        // Only the label's latest version is read; earlier versions are not consulted.
        return label.getLatestVersion().getHdfsLocations();
    }

    @Override
    protected Collection<HdfsLocation> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hdfsLocations;
    }

    /**
     * If the latest version has no location set yet, updatedAssignments itself is installed as
     * that set. Otherwise the updated locations are subtracted from the existing set. Example:
     * existing {A, B, C} with updated {B} leaves {A, C}.
     */
    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HdfsLocation> updatedAssignments) {
        LabelVersion latestVersion = deltaChanges.getLatestVersion();
        if (latestVersion.getHdfsLocations() == null) {
            latestVersion.setHdfsLocations(updatedAssignments);
        } else {
            latestVersion.getHdfsLocations().removeAll(updatedAssignments);
        }
    }

    /**
     * Builds one HdfsLocationLabels row per location, keyed by label ID, version number and
     * location ID, with the label attached. An empty set saves nothing.
     */
    @Override
    protected void addItemsToLabel(LabelVersion labelVersion, Set<HdfsLocation> assignments) {

        repository.saveAll(assignments.stream()
                                      .map(hdfsLocation -> new HdfsLocationLabels(labelVersion.getLabelId(),
                                                                                  labelVersion.getLabelVersionNo(),
                                                                                  hdfsLocation.getId(),
                                                                                  labelVersion.getLabel()))
                                      .toList());
    }

    /**
     * Deletes by composite key in one batch without loading the rows first. Keys with no stored
     * row match nothing.
     */
    @Override
    protected void removeItemsFromLabel(LabelVersion labelVersion, Set<HdfsLocation> assignments) {

        repository.deleteAllByIdInBatch(assignments.stream()
                                                   .map(hdfsLocation -> new HdfsLocationLabelsPK(labelVersion.getLabelId(),
                                                                                                 labelVersion.getLabelVersionNo(),
                                                                                                 hdfsLocation.getId()))
                                                   .collect(Collectors.toSet()));
    }

    /**
     * Returns those requested location IDs that have no label row for any of the given label
     * versions.
     */
    @Override
    public UnAssignedItems getUnassignedItems(final Set<LabelVersionPK> existingLabelVersionIds,
                                              final LabelAssignmentRequest request) {

        // A null or empty ID list returns an empty UnAssignedItems, so the repository query never
        // runs with an empty IN list.
        if (CollectionUtils.isEmpty(request.getHdfsLocationIds())) {
            return new UnAssignedItems();
        }

        final Set<Long> hdfsLocationIds = new HashSet<>(request.getHdfsLocationIds());

        // The query can filter only on label IDs, so version numbers are checked afterwards
        // against the full LabelVersionPK set.
        final Set<Long> existingLabelIds = existingLabelVersionIds.stream()
                                                                  .map(LabelVersionPK::getLabelId)
                                                                  .collect(Collectors.toSet());

        // Drops rows whose label matches but whose version does not. Example: with existing
        // versions {(7,2)}, a row (7,1) for location 10 is ignored, so 10 stays unassigned unless
        // a (7,2) row also exists.
        final Set<Long> labeledHdfsLocationIds = repository.findLabeledHdfsLocationIds(hdfsLocationIds, existingLabelIds)
                                                           .stream()
                                                           .filter(hdfsLocationLabels -> existingLabelVersionIds.contains(new LabelVersionPK(hdfsLocationLabels.getLabelId(),
                                                                                                                                             hdfsLocationLabels.getLabelVersionNo())))
                                                           .map(HdfsLocationLabels::getHdfsLocationId)
                                                           .collect(Collectors.toSet());

        // Set difference of requested and labeled IDs. Example: requested {10, 11, 12} with
        // labeled {11} gives {10, 12}.
        final Set<Long> unassignedHdfsLocations = hdfsLocationIds.stream()
                                                                 .filter(id -> !labeledHdfsLocationIds.contains(id))
                                                                 .collect(Collectors.toSet());

        return UnAssignedItems.builder().hdfsLocationIds(unassignedHdfsLocations).build();
    }
}
