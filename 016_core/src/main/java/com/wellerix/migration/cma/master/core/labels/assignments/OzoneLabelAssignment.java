/*
 * Adapts Ozone locations to the label-assignment flow defined by AbstractLabelAssignment.
 * Requested locations are loaded by id and can be widened with their sublocations. Dependency
 * locations are resolved from the Ozone paths recorded on other assignments. merge unions both
 * into one list. Label links are join rows keyed by label id, label version number and location
 * id, written and deleted through OzoneLocationLabelsRepository. getUnassignedItems reads the same
 * rows to report which requested locations the given label versions do not yet cover.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;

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
public class OzoneLabelAssignment extends AbstractLabelAssignment<OzoneLocation> {

  private final OzoneLocationLabelsRepository repository;
  private final OzoneLocationService ozoneLocationService;

  @Override
  public LabelAssignment loadAssignment(
      ManagedClusterPK managedClusterId,
      LabelAssignmentRequest request) {
    // get ozone locations with subfolders (if any)
    List<OzoneLocation> updatedOzoneLocations =
        ozoneLocationService.getOzoneLocationsByIdList(request.getOzoneLocationIds());

    // Sublocations are collected from the locations loaded by id and appended to the same list, so
    // parents come first; duplicates are not removed at this step.
    if (request.isWithSubfolders()) {
      updatedOzoneLocations.addAll(
          ozoneLocationService.collectOzoneSubLocations(updatedOzoneLocations));
    }

    // getDependentItems yields an empty assignment, so the result carries only the requested
    // locations.
    return getDependentItems(updatedOzoneLocations)
        .setOzoneLocations(updatedOzoneLocations);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<OzoneLocation> items) {
    // Ozone locations bring no dependent items of their own, so nothing extra reaches merge from
    // here.
    return new LabelAssignment();
  }

  @Override
  public LabelAssignment loadDependencies(
      ManagedClusterPK managedClusterId,
      List<LabelAssignment> dependentApps) {

    // Each dependency entry pairs a key with paths, and every pair is resolved to Ozone locations.
    // distinct removes repeats using OzoneLocation equality. Assignments without
    // dependentOzonePaths add nothing, so an empty input gives an empty list.
    return new LabelAssignment()
        .setOzoneLocations(
            dependentApps.stream()
              .filter(app -> app.dependentOzonePaths != null)
              .flatMap(app -> app.dependentOzonePaths.entrySet().stream())
              .flatMap(entry -> ozoneLocationService.collectOzoneLocationsByPaths(entry.getKey(),
                      entry.getValue()).stream())
              .distinct()
              .collect(Collectors.toList())
        );
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependentAssignment,
                               Collection<LabelAssignment> selectedAssignments) {
    // The union is built in a HashSet. A null dependent assignment, a null list or a null entry in
    // selectedAssignments counts as empty. Duplicates collapse by OzoneLocation equality, and the
    // output order is not preserved.
    Set<OzoneLocation> ozoneLocations = new HashSet<>(
        dependentAssignment != null && dependentAssignment.ozoneLocations != null ?
            dependentAssignment.ozoneLocations :
            Collections.emptyList()
    );

    if (CollectionUtils.isNotEmpty(selectedAssignments)) {
      selectedAssignments.forEach(model ->
          ozoneLocations.addAll(model != null && model.ozoneLocations != null ?
              model.ozoneLocations : Collections.emptyList())
      );
    }
    return new LabelAssignment()
        .setOzoneLocations(new ArrayList<>(ozoneLocations));
  }

  @Override
  protected Collection<OzoneLocation> getItems(Label label) {
    return label.getLatestVersion().getOzoneLocations();
  }

  @Override
  protected Collection<OzoneLocation> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.ozoneLocations;
  }

  @Override
  protected void setDeltaChanges(
      Label deltaChanges,
      Set<OzoneLocation> updatedAssignments) {

    LabelVersion latestVersion = deltaChanges.getLatestVersion();
    // When the latest version has no locations, the whole updated set becomes the delta. Otherwise
    // the updated items are removed from the existing ones, so existing {A,B,C} with updated {B}
    // leaves {A,C}.
    if (latestVersion.getOzoneLocations() == null) {
      latestVersion.setOzoneLocations(updatedAssignments);
    } else {
      latestVersion.getOzoneLocations().removeAll(updatedAssignments);
    }
  }

  @Override
  protected void addItemsToLabel(
      LabelVersion labelVersion,
      Set<OzoneLocation> assignments) {

    // Builds one join row per location from the version's label id and version number and the
    // location id, then saves them all with a single saveAll.
    repository.saveAll(
        assignments.stream()
            .map(hdfsLocation -> new OzoneLocationLabels(
                labelVersion.getLabelId(),
                labelVersion.getLabelVersionNo(),
                hdfsLocation.getId(),
                labelVersion.getLabel())
            )
            .toList()
    );
  }

  @Override
  protected void removeItemsFromLabel(
      LabelVersion labelVersion,
      Set<OzoneLocation> assignments) {

    // Rows are addressed by composite key, and deleteAllByIdInBatch removes them in one bulk
    // delete without loading each entity.
    repository.deleteAllByIdInBatch(
        assignments.stream()
            .map(hdfsLocation -> new OzoneLocationLabelsPK(
                labelVersion.getLabelId(),
                labelVersion.getLabelVersionNo(),
                hdfsLocation.getId())
            )
            .collect(Collectors.toSet())
    );
  }

  /**
   * Identifies and retrieves a set of unassigned Ozone locations based on the provided label version IDs and request.
   *
   * @param existingLabelVersionIds the set of existing label version primary keys
   * @param request the label assignment request containing the Ozone location IDs
   * @return the unassigned Ozone location IDs wrapped in {@link UnAssignedItems}
   */
  @Override
  public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds,
                                            LabelAssignmentRequest request) {
    // With no requested locations there is nothing to check, so an empty result is returned
    // without querying.
    if (CollectionUtils.isEmpty(request.getOzoneLocationIds())) {
      return new UnAssignedItems();
    }

    Set<Long> ozoneLocationIds = new HashSet<>(request.getOzoneLocationIds());

    Set<Long> existingLabelIds = existingLabelVersionIds.stream()
        .map(LabelVersionPK::getLabelId).collect(Collectors.toSet());

    // The query narrows by label id only, and the filter then keeps rows whose exact label id and
    // version number pair is in existingLabelVersionIds. For example, with request {1,2,3},
    // existing {(10,2)} and rows (10,1,loc 1) and (10,2,loc 2), only location 2 counts as labeled,
    // so 1 and 3 are returned.
    Set<Long> labeledOzoneLocationIds = repository.findLabeledOzoneLocationIds(ozoneLocationIds, existingLabelIds)
        .stream()
        .filter(hdfsLocationLabels -> existingLabelVersionIds.contains(
            new LabelVersionPK(hdfsLocationLabels.getLabelId(), hdfsLocationLabels.getLabelVersionNo())))
        .map(OzoneLocationLabels::getOzoneLocationId)
        .collect(Collectors.toSet());

    Set<Long> unassignedOzoneLocations = ozoneLocationIds.stream()
        .filter(id -> !labeledOzoneLocationIds.contains(id))
        .collect(Collectors.toSet());

    return UnAssignedItems.builder().ozoneLocationIds(unassignedOzoneLocations).build();
  }
}
