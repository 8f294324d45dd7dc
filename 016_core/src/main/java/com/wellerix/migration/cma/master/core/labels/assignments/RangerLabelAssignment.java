/*
 * Adapts Ranger policies to the label-assignment flow defined by AbstractLabelAssignment. Policies
 * are loaded only by the requested ids, and no dependencies are derived, so merge just unions the
 * selected policies. Label links are join rows keyed by label id, label version number and policy
 * id, saved and deleted through RangerPolicyLabelsRepository. getUnassignedItems reports which
 * requested policies the given label versions do not yet cover.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyLabels;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyService;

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
public class RangerLabelAssignment extends AbstractLabelAssignment<RangerPolicy> {

  private final RangerPolicyLabelsRepository repository;
  private final RangerPolicyService rangerPolicyService;

  @Override
  public LabelAssignment loadAssignment(
      ManagedClusterPK managedClusterId,
      LabelAssignmentRequest request) {
     // No expansion happens here: the assignment holds exactly the policies found for the
     // requested ids.
     List<RangerPolicy> rangerPolicies =
         rangerPolicyService.getRangerPoliciesByIdList(request.getRangerPolicyIds());
    return new LabelAssignment().setRangerPolicies(rangerPolicies);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<RangerPolicy> items) {
    // Ranger policies have no dependent items, so this contributes an empty assignment.
    return new LabelAssignment();
  }

  @Override
  public LabelAssignment loadDependencies(
      ManagedClusterPK managedClusterId,
      List<LabelAssignment> dependentApps) {
    // The dependent assignments are ignored, so an empty assignment comes back for any input.
    return new LabelAssignment();
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependentAssignment,
                               Collection<LabelAssignment> selectedAssignments) {
    // The union is built in a HashSet. A null dependent assignment, a null list or a null entry in
    // selectedAssignments counts as empty. Duplicates collapse by RangerPolicy equality, and the
    // original order is lost.
    Set<RangerPolicy> rangerPolicies = new HashSet<>(
        dependentAssignment != null && dependentAssignment.rangerPolicies != null ?
            dependentAssignment.rangerPolicies :
            Collections.emptyList()
    );

    if (CollectionUtils.isNotEmpty(selectedAssignments)) {
      selectedAssignments.forEach(model ->
          rangerPolicies.addAll(model != null && model.rangerPolicies != null ?
              model.rangerPolicies : Collections.emptyList())
      );
    }

    return new LabelAssignment()
        .setRangerPolicies(new ArrayList<>(rangerPolicies));
  }

  @Override
  protected Collection<RangerPolicy> getItems(Label label) {
    return label.getLatestVersion().getRangerPolicies();
  }

  @Override
  protected Collection<RangerPolicy> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.rangerPolicies;
  }

  @Override
  protected void setDeltaChanges(Label deltaChanges, Set<RangerPolicy> updatedAssignments) {
    LabelVersion latestVersion = deltaChanges.getLatestVersion();
    // When the latest version has no policies, the whole updated set becomes the delta. Otherwise
    // the updated policies are removed from the existing ones, so existing {P1,P2} with updated
    // {P2} leaves {P1}.
    if (latestVersion.getRangerPolicies() == null) {
      latestVersion.setRangerPolicies(updatedAssignments);
    } else {
      latestVersion.getRangerPolicies().removeAll(updatedAssignments);
    }
  }

  @Override
  protected void addItemsToLabel(LabelVersion labelVersion, Set<RangerPolicy> assignments) {
    // Writes one join row per policy with the version's label id and version number, all in a
    // single saveAll.
    repository.saveAll(
        assignments.stream()
            .map(rangerPolicy -> new RangerPolicyLabels(
                labelVersion.getLabelId(),
                labelVersion.getLabelVersionNo(),
                rangerPolicy.getId(),
                labelVersion.getLabel())
            )
            .toList()
    );
  }

  @Override
  protected void removeItemsFromLabel(LabelVersion labelVersion, Set<RangerPolicy> assignments) {
    // Deletes by composite key in one bulk statement through deleteAllByIdInBatch, without loading
    // the rows first.
    repository.deleteAllByIdInBatch(
        assignments.stream()
            .map(rangerPolicy -> new RangerPolicyLabelsPK(
                labelVersion.getLabelId(),
                labelVersion.getLabelVersionNo(),
                rangerPolicy.getId())
            )
            .collect(Collectors.toSet())
    );
  }

  /**
   * Identifies and retrieves a set of unassigned Ranger policies based on the provided label version IDs and request.
   *
   * @param existingLabelVersionIds the set of existing label version PKs.
   * @param request the label assignment request containing the Ranger policy IDs.
   * @return the unassigned Ranger policies wrapped in {@link UnAssignedItems}.
   */
  @Override
  public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds,
                                            LabelAssignmentRequest request) {
    // With no requested policy ids the result is empty and no query runs.
    if (CollectionUtils.isEmpty(request.getRangerPolicyIds())) {
      return new UnAssignedItems();
    }

    Set<Long> rangerPolicyIds = new HashSet<>(request.getRangerPolicyIds());

    Set<Long> existingLabelIds = existingLabelVersionIds.stream()
        .map(LabelVersionPK::getLabelId).collect(Collectors.toSet());

    // The query matches label ids only, and the filter then keeps rows whose exact label id and
    // version pair is in existingLabelVersionIds. With request {5,6}, existing {(3,1)} and rows
    // (3,1,5) and (3,2,6), only policy 5 counts as labeled, so policy 6 is returned.
    Set<Long> labeledRangerPolicyIds = repository.findLabeledRangerPolicyIds(rangerPolicyIds, existingLabelIds)
        .stream()
        .filter(rpl -> existingLabelVersionIds.contains(new LabelVersionPK(rpl.getLabelId(), rpl.getLabelVersionNo())))
        .map(RangerPolicyLabels::getRangerPolicyId)
        .collect(Collectors.toSet());

    Set<Long> unassignedRangerPolicies = rangerPolicyIds.stream()
        .filter(id -> !labeledRangerPolicyIds.contains(id))
        .collect(Collectors.toSet());

    return UnAssignedItems.builder().rangerPolicyIds(unassignedRangerPolicies).build();
  }
}
