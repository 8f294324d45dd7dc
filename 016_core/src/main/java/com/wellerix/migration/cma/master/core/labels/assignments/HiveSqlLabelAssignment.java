/*
 * Handles label assignment for Hive SQL files. Requested paths are loaded as HiveSQLFile entities
 * through the file service, and the Hive tables and HDFS paths those files depend on are derived
 * from them. Assignments are merged as a set union, and label links are written and deleted
 * through the repository. Each link row is keyed by label id, label version number, server id,
 * cluster id and hashed file path, so the add and remove methods must build that key the same way.
 * Unassigned files are found by comparing hashed request paths against links that belong to the
 * given label versions.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFileLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFileLabelsPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.assignments.model.UnAssignedItems;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.toSet;

@Slf4j
@Component
@AllArgsConstructor
public class HiveSqlLabelAssignment extends AbstractLabelAssignment<HiveSQLFile> {

    /**
     * Stores HiveSQLFileLabels rows, each linking one Hive SQL file to one label version.
     */
    private final HiveSQLFileLabelsRepository repository;

    private final HiveSQLFileService hiveSQLFileService;


    @Override
    public LabelAssignment loadAssignment(ManagedClusterPK managedClusterId, LabelAssignmentRequest request) {
        // The request's path strings are resolved to file entities within the cluster identified
        // by server id and cluster id.
        final List<HiveSQLFile> updatedHiveSQLFiles = hiveSQLFileService.getHiveSQLFiles(managedClusterId.getServerId(), managedClusterId.getClusterId(), request.getHiveSQLFiles());

        // The result carries the loaded files together with their dependent Hive tables and HDFS
        // paths.
        return getDependentItems(updatedHiveSQLFiles)
                .setHiveSQLFiles(updatedHiveSQLFiles);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HiveSQLFile> items) {
        // Only the files and the two dependency fields are set here; every other field of the
        // returned assignment stays null.
        return new LabelAssignment()
                .setHiveSQLFiles(items)
                .setDependentHiveTables(getDependentHiveTables(items))
                .setDependentHdfsPaths(getDependentHdfsPaths(items));
    }

    @Override
    public LabelAssignment loadDependencies(ManagedClusterPK managedClusterId, List<LabelAssignment> dependentApps) {
        // Gathers the dependentHiveSqlFiles paths of the other assignments (the Oozie handler
        // fills that field) and loads them as files. Assignments with a null list and null path
        // entries are skipped, but duplicate paths are passed on unchanged.
        return new LabelAssignment()
                .setHiveSQLFiles(hiveSQLFileService.getHiveSQLFiles(managedClusterId.getServerId(),
                        managedClusterId.getClusterId(), dependentApps.stream()
                                .filter(dependentApp -> dependentApp.dependentHiveSqlFiles != null)
                                .flatMap(dependentApp -> dependentApp.dependentHiveSqlFiles.stream())
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList())));
    }


    /**
     * Groups table names by database name across all files, for example (db1,t1), (db1,t2),
     * (db2,t1) gives {db1=[t1,t2], db2=[t1]}. Entries with an empty table or database name are
     * dropped. A null name would throw on isEmpty.
     */
    public static Map<String, Set<String>> getDependentHiveTables(Collection<HiveSQLFile> hiveSQLFiles) {
        return hiveSQLFiles.stream()
                .flatMap(hsf -> hsf.getHiveSqlFileTables().stream())
                .filter(hsft -> !hsft.getTableName().isEmpty() && !hsft.getDatabaseName().isEmpty())
                .collect(groupingBy(HiveSqlFileTable::getDatabaseName,
                        mapping(HiveSqlFileTable::getTableName, toSet())));
    }

    /**
     * Uses each file's own path rather than its parent directory. Blank paths are dropped, and
     * duplicates are removed while keeping first-seen order.
     */
    public static List<String> getDependentHdfsPaths(Collection<HiveSQLFile> hiveSQLFiles) {
        return hiveSQLFiles.stream()
                .map(HiveSQLFile::getPath)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
    }


    /**
     * Unions the dependent files with those of every selected assignment in a HashSet. Duplicates
     * therefore collapse by HiveSQLFile equality, and the order of the resulting list is not
     * defined. A null assignment or a null file list counts as empty.
     */
    @Override
    public LabelAssignment merge(LabelAssignment dependentAssignment,
                                 Collection<LabelAssignment> selectedAssignments) {
        Set<HiveSQLFile> hiveSQLFiles = new HashSet<>(
                dependentAssignment != null && dependentAssignment.hiveSQLFiles != null ? dependentAssignment.hiveSQLFiles : emptyList());
        if (CollectionUtils.isNotEmpty(selectedAssignments)) {
            selectedAssignments.forEach(model -> hiveSQLFiles.addAll(model != null && model.hiveSQLFiles != null ? model.hiveSQLFiles : emptyList()));
        }
        return new LabelAssignment().setHiveSQLFiles(new ArrayList<>(hiveSQLFiles));
    }

    @Override
    protected Collection<HiveSQLFile> getItems(Label label) {
        return label.getLatestVersion().getHiveSQLFiles();
    }

    @Override
    protected Collection<HiveSQLFile> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hiveSQLFiles;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HiveSQLFile> updatedAssignments) {
        // If the latest version has no file set, it takes the updatedAssignments set itself and
        // shares that reference. Otherwise the updated files are removed from its existing set in
        // place, so only files absent from updatedAssignments remain.
        LabelVersion labelVersion = deltaChanges.getLatestVersion();
        if (labelVersion.getHiveSQLFiles() == null) {
            labelVersion.setHiveSQLFiles(updatedAssignments);
        } else {
            labelVersion.getHiveSQLFiles().removeAll(updatedAssignments);
        }
    }

    @Override
    protected void addItemsToLabel(LabelVersion labelVersion, Set<HiveSQLFile> assignments) {
        // Builds one link row per file, carrying the label reference, and saves them all in one
        // saveAll call.
        repository.saveAll(assignments
                .stream()
                .map(hiveSQLFile -> HiveSQLFileLabels.builder()
                        .labelId(labelVersion.getLabelId())
                        .labelVersionNo(labelVersion.getLabelVersionNo())
                        .hiveSqlFileServerId(hiveSQLFile.getServerId())
                        .hiveSqlFileClusterId(hiveSQLFile.getClusterId())
                        .hiveSqlFileHashedPath(hiveSQLFile.getHashedPath())
                        .label(labelVersion.getLabel()).build())
                .toList());
    }

    @Override
    protected void removeItemsFromLabel(LabelVersion labelVersion, Set<HiveSQLFile> assignments) {
        // Builds the same composite key used when adding, so the rows saved for these files are
        // the ones deleted. deleteAllByIdInBatch removes them in a single batch delete.
        repository.deleteAllByIdInBatch(assignments.stream()
                .map(hiveSQLFile -> HiveSQLFileLabelsPK.builder()
                        .labelId(labelVersion.getLabelId())
                        .labelVersionNo(labelVersion.getLabelVersionNo())
                        .hiveSqlFileServerId(hiveSQLFile.getServerId())
                        .hiveSqlFileClusterId(hiveSQLFile.getClusterId())
                        .hiveSqlFileHashedPath(hiveSQLFile.getHashedPath())
                        .build())
                .collect(Collectors.toSet()));
    }

    @Override
    public UnAssignedItems getUnassignedItems(Set<LabelVersionPK> existingLabelVersionIds, LabelAssignmentRequest request) {

        // A null or empty request list returns an empty result without querying.
        if (CollectionUtils.isEmpty(request.getHiveSQLFiles())) {
            return new UnAssignedItems();
        }

        // The set drops repeated request paths, so each path is reported at most once.
        Set<String> hiveSqlFiles = new HashSet<>(request.getHiveSQLFiles());
        // Link rows store hashed paths, so the request paths are hashed before they are matched.
        Set<String> hiveSqlFileHashedPaths = hiveSqlFiles.stream()
                .map(PathUtils::hashPath)
                .collect(Collectors.toSet());
        // The query filters only by label id; version numbers are checked afterwards.
        Set<Long> existingLabelIds = existingLabelVersionIds.stream()
                .map(LabelVersionPK::getLabelId)
                .collect(Collectors.toSet());
        // Keeps only links whose exact (labelId, versionNo) pair is in existingLabelVersionIds.
        // For example, with existing {(7,2)}, a link at (7,1) is fetched but discarded, so its
        // path still counts as unassigned.
        Set<String> labeledHashedPaths = repository.findLabeledHiveSqlPaths(hiveSqlFileHashedPaths, existingLabelIds)
                .stream()
                .filter(hiveSQLFileLabels -> existingLabelVersionIds.contains(
                        new LabelVersionPK(hiveSQLFileLabels.getLabelId(), hiveSQLFileLabels.getLabelVersionNo())))
                .map(HiveSQLFileLabels::getHiveSqlFileHashedPath)
                .collect(Collectors.toSet());
        // A request path is unassigned when its hash matches no kept link; the original unhashed
        // path strings are returned.
        Set<String> unassignedHiveSqlPaths = hiveSqlFiles.stream()
                .filter(path -> !labeledHashedPaths.contains(PathUtils.hashPath(path)))
                .collect(Collectors.toSet());

        return UnAssignedItems.builder()
                .hiveSQLFiles(unassignedHiveSqlPaths)
                .build();
    }

}
