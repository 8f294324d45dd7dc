/*
 * Labels Spark application executions within a managed cluster. The requested execution IDs are
 * turned into executions through the injected service, and the HDFS paths named by their
 * HDFS-typed properties are exposed as dependent items. Assignment sets are merged into one
 * duplicate-free list. Label membership is stored as rows keyed by label ID, label version number,
 * server ID, cluster ID and execution ID, and those keys are used to report which requested
 * executions are not yet labeled.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionLabelsPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppExecutionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@AllArgsConstructor
public class SparkAppLabelAssignment extends AbstractLabelAssignment<SparkAppExecution> {
     /**
      * Stores and deletes the execution-to-label-version rows, and answers which requested
      * executions already carry a label.
      */
     private final SparkAppExecutionLabelsRepository repository;
     /**
      * Supplies the execution entities for a server and cluster pair.
      */
     private final SparkAppExecutionService sparkAppExecutionService;

     @Override
     public LabelAssignment loadAssignment(ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
          // A null ID list from the request becomes an empty list, so the service is never passed
          // null.
          Collection<SparkAppExecution> updatedSparkExecution =
                  sparkAppExecutionService.getSparkAppExecutions(managedClusterId.getServerId(),
                  managedClusterId.getClusterId(),
                  Optional.ofNullable(request.getSparkExecutionIds()).orElse(Collections.emptyList()));
          // The dependent HDFS paths come from the same executions that are attached to the
          // returned assignment.
          return getDependentItems(updatedSparkExecution)
                  .setSparkAppExecutions(updatedSparkExecution);
     }

     @Override
     protected LabelAssignment getDependentItems(Collection<SparkAppExecution> items) {
          // HDFS paths are the only dependent items an execution reports.
          return new LabelAssignment().setDependentHdfsPaths(getHdfsPaths(items));
     }

     @Override
     public LabelAssignment loadDependencies(ManagedClusterPK managedClusterId, List<LabelAssignment> dependentApps) {
          // Executions pull in no further dependencies, so the input is ignored and an empty
          // assignment comes back.
          return new LabelAssignment();
     }

     private static List<String> getHdfsPaths(Collection<SparkAppExecution> updatedSparkAppExecution) {
          // Each execution contributes one path per property whose location type is HDFS; for
          // example, two executions with two and one HDFS properties yield three paths. Repeated
          // paths are kept because the result is a List.
          return updatedSparkAppExecution.stream().flatMap(source -> source.getSparkAppExecutionProperties()
                       .stream().filter(dependent -> SparkAppLocationType.HDFS.equals(dependent.getLocationType()))
                  .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix()))
                       .collect(Collectors.toList());
     }

     @Override
     public LabelAssignment merge(LabelAssignment dependentAssignment, Collection<LabelAssignment> selectedAssignments) {
          // A null dependent assignment, or one with no execution list, counts as empty. The
          // HashSet drops executions that are equal by equals/hashCode, and the order of the
          // result is not kept.
          Set<SparkAppExecution> sparkAppExecutions = new HashSet<>(
                  dependentAssignment != null && dependentAssignment.sparkAppExecutions != null ?
                  dependentAssignment.sparkAppExecutions : Collections.emptyList());

          if (CollectionUtils.isNotEmpty(selectedAssignments)) {
               // Null selected assignments and null execution lists are skipped rather than
               // failing.
               selectedAssignments.forEach(model -> sparkAppExecutions.addAll(model != null && model.sparkAppExecutions != null ?
                       model.sparkAppExecutions : Collections.emptyList()));
          }
          return new LabelAssignment().setSparkAppExecutions(new ArrayList<>(sparkAppExecutions));
     }

     @Override
     protected Collection<SparkAppExecution> getItems(Label label) {
          // A label's items are read only from its latest version.
          return label.getLatestVersion().getSparkAppExecutions();
     }

     @Override
     protected Collection<SparkAppExecution> getItems(LabelAssignment labelAssignment) {
          return labelAssignment.sparkAppExecutions;
     }

     @Override
     protected void setDeltaChanges(Label deltaChanges, Set<SparkAppExecution> updatedAssignments) {
          LabelVersion latestVersion = deltaChanges.getLatestVersion();
          // With no collection yet, the latest version takes updatedAssignments itself. Otherwise
          // the updated executions are removed, so the version keeps only the items outside
          // updatedAssignments.
          if (latestVersion.getSparkAppExecutions() == null) {
               latestVersion.setSparkAppExecutions(updatedAssignments);
          } else {
               latestVersion.getSparkAppExecutions().removeAll(updatedAssignments);
          }
     }

     @Override
     protected void addItemsToLabel(LabelVersion labelVersion, Set<SparkAppExecution> assignments) {
          // Writes one row per execution, with the label's ID, version number and label plus the
          // execution's server, cluster and execution IDs.
          repository.saveAll(assignments.stream().map(sparkAppExecution ->
               SparkAppExecutionLabels.builder()
                   .labelId(labelVersion.getLabelId())
                   .labelVersionNo(labelVersion.getLabelVersionNo())
                   .serverId(sparkAppExecution.getServerId())
                   .clusterId(sparkAppExecution.getClusterId())
                   .executionId(sparkAppExecution.getExecutionId())
                   .label(labelVersion.getLabel())
                   .build()).toList());
     }

     @Override
     protected void removeItemsFromLabel(LabelVersion labelVersion, Set<SparkAppExecution> assignments) {
          // Builds the same composite keys that addItemsToLabel writes, so the rows added for this
          // version and these executions are the ones deleted in one batch.
          repository.deleteAllByIdInBatch(assignments.stream().map(sparkAppExecution ->
                                  SparkAppExecutionLabelsPK.builder()
                                      .labelId(labelVersion.getLabelId())
                                      .labelVersionNo(labelVersion.getLabelVersionNo())
                                      .serverId(sparkAppExecution.getServerId())
                                      .clusterId(sparkAppExecution.getClusterId())
                                      .executionId(sparkAppExecution.getExecutionId())
                                      .build())
                                  .collect(Collectors.toSet()));
     }


     @Override
     public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds, LabelAssignmentRequest request) {
          // A null or empty ID list returns an empty result without querying the repository.
          if (CollectionUtils.isEmpty(request.getSparkExecutionIds())) {
               return new UnAssignedItems();
          }

          // Repeated requested IDs collapse here. The query below narrows only by label ID, so the
          // filter then keeps a row only if its exact label ID and version pair is listed. For
          // example, with existing {(7, 2)}, a row for execution "a" under (7, 1) is dropped, and
          // "a" is reported unassigned.
          Set<String> sparkExecutionIds = new HashSet<>(request.getSparkExecutionIds());

          // Collect the label IDs of the existing label versions
          Set<Long> existingLabelIds = existingLabelVersionIds.stream()
                  .map(LabelVersionPK::getLabelId)
                  .collect(Collectors.toSet());

          // Query the repository for spark executions already assigned to one of these label versions
          Set<String> labeledSparkExecutionIds = repository.findLabeledSparkExecutions(sparkExecutionIds, existingLabelIds)
                  .stream()
                  .filter(sparkAppExecutionLabels ->
                            existingLabelVersionIds.contains(new LabelVersionPK(sparkAppExecutionLabels.getLabelId(), sparkAppExecutionLabels.getLabelVersionNo())))
                  .map(SparkAppExecutionLabels::getExecutionId)
                  .collect(Collectors.toSet());


          // Determine the un-assigned spark executions (those not in the found labeled executions)
          Set<String> unassignedSparkExecutionIds = sparkExecutionIds.stream()
                  .filter(id -> !labeledSparkExecutionIds.contains(id))
                  .collect(Collectors.toSet());

          // Only sparkExecutionIds is filled; the other item types stay at the builder's defaults.
          return UnAssignedItems.builder()
                  .sparkExecutionIds(unassignedSparkExecutionIds)
                  .build();
     }



}
