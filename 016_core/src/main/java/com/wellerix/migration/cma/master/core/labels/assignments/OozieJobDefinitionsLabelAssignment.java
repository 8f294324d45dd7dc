/*
 * Handles label assignment for Oozie job definitions. Requested definitions are loaded, and then
 * the definitions found at the coordinator and workflow paths they reference are added, one level
 * deep. From that combined list it derives the dependent HDFS paths (parent directories plus
 * declared dependent paths) and the referenced Hive SQL file paths. Links are keyed and persisted
 * like other assignment handlers, by label version, server id, cluster id and hashed path. This
 * handler loads nothing from other assignments, and its unassigned-items check always returns an
 * empty result.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieCoordinatorPath;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieDependentPath;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinitionLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinitionLabelsPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieWorkflowPath;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionService;

import java.nio.file.Path;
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
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.toSet;

@Slf4j
@Component
@AllArgsConstructor
public class OozieJobDefinitionsLabelAssignment extends AbstractLabelAssignment<OozieJobDefinition> {

    private final OozieJobDefinitionLabelsRepository repository;

    private final OozieJobDefinitionService oozieJobDefinitionService;


    @Override
    public LabelAssignment loadAssignment(ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
        // A null path list in the request is treated as empty.
        List<OozieJobDefinition> oozieJobDefinitions = oozieJobDefinitionService.getOozieJobDefinitions(
                managedClusterId.getServerId(), managedClusterId.getClusterId(),
                Optional.ofNullable(request.getOozieJobDefinitionPaths()).orElse(Collections.emptyList()));

        // Referenced definitions are found only from the requested ones, so a coordinator reached
        // this way does not have its own references followed.
        oozieJobDefinitions.addAll(getOozieDependentJobDefinitions(managedClusterId, oozieJobDefinitions));

        // Dependencies are computed over both the requested and the added definitions.
        return getDependentItems(oozieJobDefinitions).setOozieJobDefinitions(oozieJobDefinitions);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<OozieJobDefinition> items) {
        return new LabelAssignment()
                .setDependentHdfsPaths(getDependentHdfsPaths(items))
                .setDependentHiveSqlFiles(getDependentHiveSqlFiles(items));
    }

    @Override
    public LabelAssignment loadDependencies(ManagedClusterPK managedClusterId, List<LabelAssignment> dependentApps) {
        // Returns an empty assignment, so no definitions are added from the dependencies of other
        // assignments.
        return new LabelAssignment();
    }

    /**
     * First takes the parent directory of each definition path, for example
     * "/apps/etl/workflow.xml" gives "/apps/etl", with duplicates removed. Then it appends each
     * non-blank declared dependent path. The appended paths are not deduplicated against the
     * directories or each other. A path with no parent would throw on toString.
     */
    private static List<String> getDependentHdfsPaths(Collection<OozieJobDefinition> oozieJobDefinitions) {

        List<String> oozieWorkingDirs = oozieJobDefinitions.stream()
                .map(ojd -> Path.of(ojd.getPath()).getParent().toString()).distinct().collect(Collectors.toList());

        oozieWorkingDirs.addAll(
                oozieJobDefinitions.stream()
                        .flatMap(oozieJobDefinition -> oozieJobDefinition.getOozieDependentPaths().stream())
                        .map(OozieDependentPath::getDependentPath)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toList())
        );

        return oozieWorkingDirs;
    }

    /**
     * Looks up each referenced coordinator path, skipping paths that equal a requested
     * definition's path. Each lookup is a separate service call with a single-path list.
     */
    private Set<OozieJobDefinition> getOozieDependentJobDefinitions(ManagedClusterPK managedClusterId, List<OozieJobDefinition> oozieJobDefinitions) {

        Long serverId = managedClusterId.getServerId();
        String clusterId = managedClusterId.getClusterId();

        Set<String> relatedCoordinators = oozieJobDefinitions.stream()
                .flatMap(ojd -> ojd.getOozieCoordinatorPaths().stream().map(OozieCoordinatorPath::getCoordinatorPath))
                .collect(toSet());
        // Collecting into a set collapses duplicates by equality, so a definition reached through
        // several references is kept once.
        Set<OozieJobDefinition> additionalOozieJobDefinitions = relatedCoordinators.stream()
                .filter(rc -> oozieJobDefinitions.stream().noneMatch(ojd -> ojd.getPath().equals(rc)))
                .flatMap(rc -> oozieJobDefinitionService.getOozieJobDefinitions(serverId, clusterId, Collections.singletonList(rc)).stream())
                .collect(toSet());

        // Workflow paths are handled the same way as coordinator paths.
        Set<String> relatedWorkflows = oozieJobDefinitions.stream()
                .flatMap(ojd -> ojd.getOozieWorkflowPaths().stream().map(OozieWorkflowPath::getWorkflowPath))
                .collect(toSet());
        // A path referenced as both a coordinator and a workflow is fetched twice, but only one
        // copy is kept because the results go into the same set.
        additionalOozieJobDefinitions.addAll(
                relatedWorkflows.stream()
                        .filter(rw -> oozieJobDefinitions.stream().noneMatch(ojd -> ojd.getPath().equals(rw)))
                        .flatMap(rw -> oozieJobDefinitionService.getOozieJobDefinitions(serverId, clusterId, Collections.singletonList(rw)).stream())
                        .collect(toSet())
        );

        return additionalOozieJobDefinitions;
    }


    /**
     * Collects the Hive SQL paths referenced by all definitions and removes duplicates. Null or
     * blank paths are not filtered here; the Hive SQL handler drops nulls when it loads them.
     */
    public static List<String> getDependentHiveSqlFiles(Collection<OozieJobDefinition> oozieJobDefinitions) {
        return oozieJobDefinitions.stream()
                .flatMap(ojd -> ojd.getOozieHiveSQLPaths().stream())
                .map(OozieHiveSqlPath::getHiveSqlPath)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Unions the dependent definitions with those of every selected assignment in a HashSet. The
     * result order is therefore not defined, and a null assignment or a null list counts as empty.
     */
    @Override
    public LabelAssignment merge(LabelAssignment dependentAssignment, Collection<LabelAssignment> selectedAssignments) {
        Set<OozieJobDefinition> oozieJobDefinitions = new HashSet<>(
                dependentAssignment != null && dependentAssignment.oozieJobDefinitions != null ? dependentAssignment.oozieJobDefinitions : emptyList());
        if (CollectionUtils.isNotEmpty(selectedAssignments)) {
            selectedAssignments.forEach(model -> oozieJobDefinitions.addAll(model != null && model.oozieJobDefinitions != null ? model.oozieJobDefinitions : emptyList()));
        }
        return new LabelAssignment().setOozieJobDefinitions(new ArrayList<>(oozieJobDefinitions));
    }

    @Override
    protected Set<OozieJobDefinition> getItems(Label label) {
        return label.getLatestVersion().getOozieJobDefinitions();
    }

    @Override
    protected Collection<OozieJobDefinition> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.oozieJobDefinitions;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<OozieJobDefinition> updatedAssignments) {
        // If the latest version has no definition set, it adopts updatedAssignments by reference.
        // Otherwise the updated definitions are removed from its existing set in place.
        LabelVersion labelVersion = deltaChanges.getLatestVersion();
        if (labelVersion.getOozieJobDefinitions() == null) {
            labelVersion.setOozieJobDefinitions(updatedAssignments);
        } else {
            labelVersion.getOozieJobDefinitions().removeAll(updatedAssignments);
        }
    }

    @Override
    protected void addItemsToLabel(LabelVersion labelVersion, Set<OozieJobDefinition> assignments) {
        // Builds one link row per definition, carrying the label reference, and saves them
        // together.
        repository.saveAll(assignments
                .stream()
                .map(oozieJobDefinition -> OozieJobDefinitionLabels.builder()
                        .labelId(labelVersion.getLabelId())
                        .labelVersionNo(labelVersion.getLabelVersionNo())
                        .oozieJobDefinitionServerId(oozieJobDefinition.getServerId())
                        .oozieJobDefinitionClusterId(oozieJobDefinition.getClusterId())
                        .oozieJobDefinitionHashedPath(oozieJobDefinition.getHashedPath())
                        .label(labelVersion.getLabel()).build())
                .toList());
    }

    @Override
    protected void removeItemsFromLabel(LabelVersion labelVersion, Set<OozieJobDefinition> assignments) {
        // Uses the same key fields as addItemsToLabel, so the deleted rows are exactly those
        // created for these definitions.
        repository.deleteAllByIdInBatch(assignments.stream()
                .map(oozieJobDefinition -> OozieJobDefinitionLabelsPK.builder()
                        .labelId(labelVersion.getLabelId())
                        .labelVersionNo(labelVersion.getLabelVersionNo())
                        .oozieJobDefinitionServerId(oozieJobDefinition.getServerId())
                        .oozieJobDefinitionClusterId(oozieJobDefinition.getClusterId())
                        .oozieJobDefinitionHashedPath(oozieJobDefinition.getHashedPath())
                        .build())
                .collect(Collectors.toSet()));
    }

    @Override
    public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds, LabelAssignmentRequest request) {

        // Always returns an empty result, whatever the request and label versions.
        log.debug("Oozie Job Definitions unassigned items collection is not implemented yet.");

        return new UnAssignedItems();
    }
}
