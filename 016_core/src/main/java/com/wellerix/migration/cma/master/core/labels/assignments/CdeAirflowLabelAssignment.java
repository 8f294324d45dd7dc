/*
 * Links CDE Airflow DAG records to label versions and expands a selection with related DAGs.
 * loadAssignment fetches the requested records by id and, through getDependentItems, collects the
 * DAG ids of their upstream DAGs (parsed from each record's triggeredBy JSON) and downstream DAGs
 * (found by a repository search). loadDependencies turns those DAG id strings into records within
 * the caller's cluster and server, and merge unions them with the selection. The add and remove
 * methods write or delete join rows keyed by label id, label version number and airflow id.
 * getUnassignedItems reports requested ids that have no join row in the given label versions.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowLabelsPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeAirflowLabelsRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeAirflowRepository;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class CdeAirflowLabelAssignment extends AbstractLabelAssignment<CdeAirflow> {

  /**
   * Stores the label-to-airflow join rows that addItemsToLabel saves, removeItemsFromLabel deletes
   * and getUnassignedItems queries.
   */
  private final CdeAirflowLabelsRepository repository;
  private final CdeAirflowRepository cdeAirflowRepository;
  /**
   * A private mapper that is used only by parseTriggeredBy.
   */
  private final ObjectMapper objectMapper = new ObjectMapper();

  @Override
  public LabelAssignment loadAssignment(ManagedClusterPK id, LabelAssignmentRequest assignIds) {
    // A null id list becomes an empty list, so the repository lookup always receives a list.
    List<Long> airflowIds = Optional.ofNullable(assignIds.getCdeAirflowIds())
        .orElse(Collections.emptyList());
    List<CdeAirflow> cdeAirflows = cdeAirflowRepository.findAllByIdIn(airflowIds);
    // Dependent DAG ids are collected even when the request does not ask for dependencies; the
    // base service only uses them when it calls loadDependencies.
    return this.getDependentItems(cdeAirflows).setCdeAirflows(cdeAirflows);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<CdeAirflow> items) {
    Set<String> dependentDagIds = new HashSet<>();
    // An empty or null input returns an empty id set instead of null, so loadDependencies sees no
    // ids and issues no query.
    if (CollectionUtils.isEmpty(items)) {
      return new LabelAssignment().setDependentCdeAirflows(dependentDagIds);
    }
    
    // Each selected record makes one downstream repository query, so the cost grows with the size
    // of the selection.
    for (CdeAirflow airflow : items) {
      // Get upstream DAGs (this DAG depends on) from triggeredBy JSON array
      Set<String> upstreamDags = parseTriggeredBy(airflow.getTriggeredBy());
      dependentDagIds.addAll(upstreamDags);
      
      // Get downstream DAGs (DAGs that depend on this DAG) by searching for this DAG in their triggeredBy
      List<CdeAirflow> downstreamDags = cdeAirflowRepository.findByTriggeredByContaining(
          airflow.getClusterId(), airflow.getServerId(), airflow.getDagId());
      // Only DAG ids are kept, not records; loadDependencies resolves them to records later.
      downstreamDags.stream()
          .map(CdeAirflow::getDagId)
          .forEach(dependentDagIds::add);
    }
    
    return new LabelAssignment().setDependentCdeAirflows(dependentDagIds);
  }

  @Override
  public LabelAssignment loadDependencies(ManagedClusterPK id, List<LabelAssignment> dependentApps) {
    // Dependent ids are DAG id strings, not entity ids. Assignments without them are skipped, and
    // the set removes duplicates.
    Set<String> dependentDagIds = dependentApps.stream()
        .filter(e -> e.dependentCdeAirflows != null)
        .flatMap(e -> e.dependentCdeAirflows.stream())
        .collect(Collectors.toSet());
    
    // If there are no dependent ids, it returns an empty assignment with no airflows set; the base
    // class's item collection skips it.
    if (CollectionUtils.isEmpty(dependentDagIds)) {
      return new LabelAssignment();
    }

    // Lookup is limited to the cluster id and server id of the caller's key, so a DAG with the
    // same id on another server is not picked up.
    List<CdeAirflow> dependentAirflows = cdeAirflowRepository
        .findByClusterIdAndServerIdAndDagIdIn(
            id.getClusterId(), id.getServerId(), dependentDagIds);
    return new LabelAssignment().setCdeAirflows(dependentAirflows);
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependencies, Collection<LabelAssignment> selectedToLabel) {
    // Unions dependencies and selections in a HashSet, so records equal under CdeAirflow.equals
    // appear once. For example, selected {A} plus dependencies {A, B} gives A and B in no fixed
    // order.
    Set<CdeAirflow> cdeAirflows = new HashSet<>(
        dependencies != null && dependencies.cdeAirflows != null 
            ? dependencies.cdeAirflows 
            : Collections.emptyList());
    
    if (CollectionUtils.isNotEmpty(selectedToLabel)) {
      selectedToLabel.forEach(assignment ->
          cdeAirflows.addAll(assignment != null && assignment.cdeAirflows != null 
              ? assignment.cdeAirflows 
              : Collections.emptyList()));
    }
    
    return new LabelAssignment().setCdeAirflows(new ArrayList<>(cdeAirflows));
  }

  @Override
  protected Collection<CdeAirflow> getItems(Label labelUpdates) {
    return labelUpdates.getLatestVersion().getCdeAirflows();
  }

  @Override
  protected Collection<CdeAirflow> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.cdeAirflows;
  }

  /**
   * Updates the response label's latest version. If it has no airflows yet, the changed set
   * becomes the delta. Otherwise the changed items are removed from its existing collection, so
   * existing {A, B, C} with updated {B} leaves {A, C}.
   */
  @Override
  protected void setDeltaChanges(Label collectorUpdates,
      Set<CdeAirflow> updatedAssignments) {
    LabelVersion latestVersion = collectorUpdates.getLatestVersion();

    if (latestVersion.getCdeAirflows() == null) {
      latestVersion.setCdeAirflows(updatedAssignments);
    } else {
      latestVersion.getCdeAirflows().removeAll(updatedAssignments);
    }
  }

  @Override
  protected void addItemsToLabel(LabelVersion labelVersion, Set<CdeAirflow> assignments) {
    // Saves one join row per airflow for the given version; the same three key values are used
    // when removing.
    repository.saveAll(assignments.stream()
        .map(airflow -> CdeAirflowLabels.builder()
            .labelId(labelVersion.getLabelId())
            .labelVersionNo(labelVersion.getLabelVersionNo())
            .cdeAirflowId(airflow.getId())
            .label(labelVersion.getLabel())
            .build())
        .toList());
  }

  @Override
  protected void removeItemsFromLabel(LabelVersion labelVersion, Set<CdeAirflow> assignments) {
    // Deletes by composite keys built from the same label id, version number and airflow id that
    // addItemsToLabel stores.
    repository.deleteAllByIdInBatch(assignments.stream()
        .map(airflow -> CdeAirflowLabelsPK.builder()
            .labelId(labelVersion.getLabelId())
            .labelVersionNo(labelVersion.getLabelVersionNo())
            .cdeAirflowId(airflow.getId())
            .build())
        .collect(Collectors.toSet()));
  }

  @Override
  public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds,
      LabelAssignmentRequest request) {

    // A null or empty id list in the request gives an empty result with no query.
    if (CollectionUtils.isEmpty(request.getCdeAirflowIds())) {
      return new UnAssignedItems();
    }

    Set<Long> airflowIds = new HashSet<>(request.getCdeAirflowIds());
    Set<Long> existingLabelIds = existingLabelVersionIds.stream()
        .map(LabelVersionPK::getLabelId)
        .collect(Collectors.toSet());

    // The repository query narrows rows by label id only, so exact (label id, version) pairs are
    // checked afterwards. With existing versions {(7,2)}, a row for (7,1) is discarded and that
    // airflow still counts as unassigned.
    Set<Long> labeledAirflowIds = repository.findLabeledAirflowIds(airflowIds, existingLabelIds)
        .stream()
        .filter(cal -> existingLabelVersionIds
            .contains(new LabelVersionPK(cal.getLabelId(), cal.getLabelVersionNo())))
        .map(CdeAirflowLabels::getCdeAirflowId)
        .collect(Collectors.toSet());

    Set<Long> unassignedAirflowIds = airflowIds.stream()
        .filter(id -> !labeledAirflowIds.contains(id))
        .collect(Collectors.toSet());

    return UnAssignedItems.builder().cdeAirflowIds(unassignedAirflowIds).build();
  }

  /**
   * Extract upstream DAG IDs from triggeredBy JSON array
   * @param triggeredByJson JSON array string like '["dag_id_1", "dag_id_2"]'
   * @return Set of upstream DAG IDs
   */
  private Set<String> parseTriggeredBy(String triggeredByJson) {
    // Null or blank input means the DAG has no upstream DAGs.
    if (triggeredByJson == null || triggeredByJson.isBlank()) {
      return Collections.emptySet();
    }
    try {
      // The input must be a JSON array of strings; any other shape fails to parse.
      List<String> dagIds = objectMapper.readValue(triggeredByJson, new TypeReference<List<String>>() {});
      return new HashSet<>(dagIds);
    } catch (JsonProcessingException e) {
      log.warn("Failed to parse triggeredBy JSON: {}", triggeredByJson, e);
      return Collections.emptySet();
    }
  }

}
