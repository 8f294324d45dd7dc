/*
 * Maps a label request onto Spark application executions and the HDFS locations named in their
 * properties. loadAssignment fetches the executions by id for the request's server and cluster and
 * attaches their HDFS paths. merge unions executions across assignments, and setDeltaChanges
 * records them on the delta label. loadDependencies returns an empty assignment, so the dependency
 * stage adds no executions.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.SparkAppExecutionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class SparkAppLabelAssignment extends AbstractLabelAssignment<SparkAppExecution> {
  private final SparkAppExecutionService sparkAppExecutionService;

  public SparkAppLabelAssignment(SparkAppExecutionService sparkAppExecutionService) {
    this.sparkAppExecutionService = sparkAppExecutionService;
  }

  @Override
  public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
    // A null id list in the request becomes an empty list rather than failing.
    Collection<SparkAppExecution> updatedSparkExecution = sparkAppExecutionService.getSparkAppExecutions(
            request.getSourcePK().getSourceServerId(),
            request.getSourcePK().getSourceClusterId(),
            Optional.ofNullable(request.getSparkExecutionIds()).orElse(Collections.emptyList()));
    // The dependent paths come from the same fetched executions that are attached as the
    // selection.
    return getDependentItems(updatedSparkExecution).setSparkAppExecutions(updatedSparkExecution);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<SparkAppExecution> items) {
    return new LabelAssignment().setDependentHdfsPaths(getHdfsPaths(items));
  }


  @Override
  public LabelAssignment loadDependencies(SourcePK sourcePK, List<LabelAssignment> dependentApps) {
    // Because this is empty, merge in the dependency stage yields only the selected executions.
    return new LabelAssignment();
  }

  private static List<String> getHdfsPaths(Collection<SparkAppExecution> updatedSparkAppExecution) {
    // Only properties whose location type is HDFS count, and each one yields the path returned by
    // getPathNoPrefix. The paths are not deduplicated, so two executions that read one file list
    // that file twice.
    return updatedSparkAppExecution.stream().flatMap(source ->
            source.getSparkAppExecutionProperties().stream()
                    .filter(dependent -> SparkAppLocationType.HDFS.equals(dependent.getLocationType()))
                    .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
    ).collect(Collectors.toList());
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependentAssignment, Collection<LabelAssignment> selectedAssignments) {
    // Null assignments and null execution lists count as empty. The HashSet collapses duplicate
    // executions across all selected assignments and leaves the order unspecified. Only executions
    // are set on the returned assignment.
    Set<SparkAppExecution> SparkAppExecutions = new HashSet<>(
            dependentAssignment != null && dependentAssignment.sparkAppExecutions != null ? dependentAssignment.sparkAppExecutions : Collections.emptyList());
    if (CollectionUtils.isNotEmpty(selectedAssignments)) {
      selectedAssignments.forEach(model2 -> SparkAppExecutions.addAll(
              model2 != null && model2.sparkAppExecutions != null ? model2.sparkAppExecutions : Collections.emptyList()
      ));
    }
    return new LabelAssignment().setSparkAppExecutions(new ArrayList<>(SparkAppExecutions));
  }

  @Override
  protected Collection<SparkAppExecution> getItems(Label label) {
    return label.getSparkAppExecutions();
  }

  @Override
  protected Collection<SparkAppExecution> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.sparkAppExecutions;
  }

  @Override
  protected void setDeltaChanges(Label deltaChanges, Set<SparkAppExecution> updatedAssignments) {
    // The first call stores the given set as the delta. Any later call on the same delta removes
    // its executions from that set instead of adding to it.
    if (deltaChanges.getSparkAppExecutions() == null) {
      deltaChanges.setSparkAppExecutions(updatedAssignments);
    } else {
      deltaChanges.getSparkAppExecutions().removeAll(updatedAssignments);
    }
  }
}
