/*
 * Maps a label request onto Oozie job definitions and the HDFS paths and Hive SQL files they
 * depend on. loadAssignment fetches the requested definitions for the request's server and
 * cluster, appends the coordinator and workflow definitions they reference, and derives the
 * dependent paths from that combined list. merge unions definitions across assignments, and
 * setDeltaChanges records them on the delta label. The dependency stage contributes nothing here.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieCoordinatorPath;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieDependentPath;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieWorkflowPath;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.codehaus.plexus.util.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class OozieJobDefinitionsLabelAssignment extends AbstractLabelAssignment<OozieJobDefinition> {
  private final OozieJobDefinitionService oozieJobDefinitionService;

  public OozieJobDefinitionsLabelAssignment(OozieJobDefinitionService oozieJobDefinitionService) {
    this.oozieJobDefinitionService = oozieJobDefinitionService;
  }

  @Override
  public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
    // A null path list in the request becomes an empty list rather than failing.
    List<OozieJobDefinition> oozieJobDefinitions = oozieJobDefinitionService.getOozieJobDefinitions(
            request.getSourcePK().getSourceServerId(),
            request.getSourcePK().getSourceClusterId(),
            Optional.ofNullable(request.getOozieJobDefinitionPaths()).orElse(Collections.emptyList())
    );
    // The related definitions are appended before any paths are derived, so the derived paths
    // cover the referenced coordinators and workflows too. Only one level is followed: definitions
    // found this way are not searched for further references.
    oozieJobDefinitions.addAll(getOozieDependentJobDefinitions(request.getSourcePK(), oozieJobDefinitions));
    return getDependentItems(oozieJobDefinitions).setOozieJobDefinitions(oozieJobDefinitions);
  }

  @Override
  protected LabelAssignment getDependentItems(Collection<OozieJobDefinition> items) {
    return new LabelAssignment()
            .setDependentHdfsPaths(getDependentHdfsPaths(items))
            .setDependentHiveSqlFiles(getDependentHiveSqlFiles(items));
  }

  @Override
  public LabelAssignment loadDependencies(SourcePK sourcePK, List<LabelAssignment> dependentApps) {
    // This returns an empty assignment, so merge sees only the selected definitions. The
    // referenced coordinators and workflows were already added by loadAssignment.
    return new LabelAssignment();
  }

  private static List<String> getDependentHdfsPaths(Collection<OozieJobDefinition> oozieJobDefinitions) {
    // Each definition's working directory is the parent of its path. For example,
    // /apps/etl/workflow.xml gives /apps/etl. Duplicate directories are dropped.
    List<String> oozieWorkingDirs = oozieJobDefinitions.stream()
            .map(ojd -> Path.of(ojd.getPath()).getParent().toString()).distinct().collect(Collectors.toList());
    // Explicit dependent paths are appended after blank ones are skipped. They are not
    // deduplicated against each other or against the working directories.
    oozieWorkingDirs.addAll(oozieJobDefinitions.stream().flatMap(oozieJobDefinition -> oozieJobDefinition.getOozieDependentPaths().stream())
            .map(OozieDependentPath::getDependentPath)
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList()));
    return oozieWorkingDirs;
  }

  private Set<OozieJobDefinition> getOozieDependentJobDefinitions(SourcePK sourceId, List<OozieJobDefinition> oozieJobDefinitions) {
    Long sourceServerId = sourceId.getSourceServerId();
    String sourceClusterId = sourceId.getSourceClusterId();
    Set<String> relatedCoordinators = oozieJobDefinitions.stream()
            .flatMap(ojd -> ojd.getOozieCoordinatorPaths().stream().map(OozieCoordinatorPath::getCoordinatorPath))
            .collect(Collectors.toSet());
    // A coordinator already in the input list, matched by exact path string, is not fetched again.
    // Every other coordinator costs its own service call.
    Set<OozieJobDefinition> additionalOozieJobDefinitions = relatedCoordinators.stream()
            .filter(rc -> oozieJobDefinitions.stream().noneMatch(ojd -> ojd.getPath().equals(rc)))
            .flatMap(rc -> oozieJobDefinitionService.getOozieJobDefinitions(sourceServerId, sourceClusterId, Collections.singletonList(rc)).stream())
            .collect(Collectors.toSet());
    Set<String> relatedWorkflows = oozieJobDefinitions.stream()
            .flatMap(ojd -> ojd.getOozieWorkflowPaths().stream().map(OozieWorkflowPath::getWorkflowPath))
            .collect(Collectors.toSet());
    // Workflows follow the same rule. The filter checks only the original list, so repeats between
    // fetched coordinators and workflows collapse only through the set.
    additionalOozieJobDefinitions.addAll(relatedWorkflows.stream()
            .filter(rw -> oozieJobDefinitions.stream().noneMatch(ojd -> ojd.getPath().equals(rw)))
            .flatMap(rw -> oozieJobDefinitionService.getOozieJobDefinitions(sourceServerId, sourceClusterId, Collections.singletonList(rw)).stream())
            .collect(Collectors.toSet()));
    return additionalOozieJobDefinitions;
  }

  public static List<String> getDependentHiveSqlFiles(Collection<OozieJobDefinition> oozieJobDefinitions) {
    // Each Hive SQL path appears once, in the order it is first met.
    return oozieJobDefinitions.stream().flatMap(ojd -> ojd.getOozieHiveSQLPaths().stream())
            .map(OozieHiveSqlPath::getHiveSqlPath).distinct()
            .collect(Collectors.toList());
  }

  @Override
  public LabelAssignment merge(LabelAssignment dependentAssignment, Collection<LabelAssignment> selectedAssignments) {
    // Null assignments and null definition lists count as empty. The HashSet unions the
    // dependency's definitions with every selected assignment's definitions, so duplicates
    // collapse and the order is unspecified. Only the definitions are set on the result.
    Set<OozieJobDefinition> oozieJobDefinitions = new HashSet<>(
            dependentAssignment != null && dependentAssignment.oozieJobDefinitions != null ? dependentAssignment.oozieJobDefinitions : Collections.emptyList());
    if (CollectionUtils.isNotEmpty(selectedAssignments)) {
      selectedAssignments.forEach(model2 -> oozieJobDefinitions.addAll(
              model2 != null && model2.oozieJobDefinitions != null ? model2.oozieJobDefinitions : Collections.emptyList()
      ));
    }
    return new LabelAssignment().setOozieJobDefinitions(new ArrayList<>(oozieJobDefinitions));
  }

  @Override
  protected Set<OozieJobDefinition> getItems(Label label) {
    return label.getOozieJobDefinitions();
  }

  @Override
  protected Collection<OozieJobDefinition> getItems(LabelAssignment labelAssignment) {
    return labelAssignment.oozieJobDefinitions;
  }

  @Override
  protected void setDeltaChanges(Label deltaChanges, Set<OozieJobDefinition> updatedAssignments) {
    // The first call stores the given set as the delta. Any later call on the same delta removes
    // its items from that set, so it cancels entries that an earlier call recorded.
    if (deltaChanges.getOozieJobDefinitions() == null) {
      deltaChanges.setOozieJobDefinitions(updatedAssignments);
    } else {
      deltaChanges.getOozieJobDefinitions().removeAll(updatedAssignments);
    }
  }
}
