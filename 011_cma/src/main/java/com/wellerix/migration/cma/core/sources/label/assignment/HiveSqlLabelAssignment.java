/*
 * Handles Hive SQL files as labelled items and is the one type here that derives dependencies.
 * Loading a request fetches files for the request's server and cluster, then records from those
 * files the databases and tables they reference and their own paths. That map and that path list
 * have the shapes HiveLabelAssignment and HdfsLabelAssignment read when loading dependencies.
 * Dependency loading in this class reads the file identifiers that other assignments list under
 * dependentHiveSqlFiles.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.codehaus.plexus.util.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class HiveSqlLabelAssignment extends AbstractLabelAssignment<HiveSQLFile> {

    private final HiveSQLFileService hiveSQLFileService;

    public HiveSqlLabelAssignment(HiveSQLFileService hiveSQLFileService) {
        this.hiveSQLFileService = hiveSQLFileService;
    }

    @Override
    public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
        // Server and cluster ids come from the request's SourcePK, so it must be set before this
        // call, as LabelAssignmentResource does.
        List<HiveSQLFile> updatedHiveSQLFiles = hiveSQLFileService.getHiveSQLFiles(request.getSourcePK().getSourceServerId(),
                request.getSourcePK().getSourceClusterId(), request.getHiveSQLFiles());

        return getDependentItems(updatedHiveSQLFiles)
                .setHiveSQLFiles(updatedHiveSQLFiles);
    }

    /**
     * Builds the assignment from the files plus their derived Hive table map and HDFS path list.
     * An empty file collection gives an empty map and an empty list.
     */
    @Override
    protected LabelAssignment getDependentItems(Collection<HiveSQLFile> items) {
        return new LabelAssignment()
                .setHiveSQLFiles(items)
                .setDependentHiveTables(getDependentHiveTables(items))
                .setDependentHdfsPaths(getDependentHdfsPaths(items));
    }

    @Override
    public LabelAssignment loadDependencies(SourcePK sourceId, List<LabelAssignment> dependentApps) {
        // Null file-id collections and null ids are skipped, and all remaining ids go to one
        // lookup for the given source's server and cluster.
        return new LabelAssignment()
                .setHiveSQLFiles(hiveSQLFileService.getHiveSQLFiles(sourceId.getSourceServerId(),
                        sourceId.getSourceClusterId(),
                        dependentApps.stream()
                                .filter(dependentApp -> dependentApp.dependentHiveSqlFiles != null)
                                .flatMap(dependentApp -> dependentApp.dependentHiveSqlFiles.stream())
                                .filter(Objects::nonNull).collect(Collectors.toList())));
    }

    /**
     * Groups referenced tables by database name into sets and skips entries with an empty database
     * or table name, e.g. (db1,t1), (db1,t1), (db1,t2), ("",t3) give db1 -> {t1,t2}.
     */
    public static Map<String, Set<String>> getDependentHiveTables(Collection<HiveSQLFile> hiveSQLFiles) {
        return hiveSQLFiles.stream().
                flatMap(hsf -> hsf.getHiveSqlFileTables().stream()).
                filter(hsft -> !hsft.getTableName().isEmpty() && !hsft.getDatabaseName().isEmpty()).
                collect(Collectors.groupingBy(HiveSqlFileTable::getDatabaseName, Collectors.mapping(HiveSqlFileTable::getTableName, Collectors.toSet())));
    }

    public static List<String> getDependentHdfsPaths(Collection<HiveSQLFile> hiveSQLFiles) {
        // Blank or null paths are dropped, and distinct keeps the first occurrence of each path in
        // file order.
        return hiveSQLFiles.stream().map(HiveSQLFile::getPath).
                filter(StringUtils::isNotBlank).
                distinct().
                collect(Collectors.toList());
    }

    @Override
    public LabelAssignment merge(LabelAssignment labelAssignment, Collection<LabelAssignment> addItems) {
        // Nulls count as empty. The HashSet removes duplicate files, so the result list has no
        // defined order.
        Set<HiveSQLFile> hiveSQLFiles = new HashSet<>(labelAssignment != null && labelAssignment.hiveSQLFiles != null ? labelAssignment.hiveSQLFiles : Collections.emptyList());

        if (CollectionUtils.isNotEmpty(addItems)) {

            addItems.forEach(model -> hiveSQLFiles.addAll(model != null && model.hiveSQLFiles != null ? model.hiveSQLFiles : Collections.emptyList()));
        }

        return new LabelAssignment().
                setHiveSQLFiles(new ArrayList<>(hiveSQLFiles));
    }

    @Override
    protected Collection<HiveSQLFile> getItems(Label label) {
        return label.getHiveSQLFiles();
    }

    @Override
    protected Collection<HiveSQLFile> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hiveSQLFiles;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HiveSQLFile> toAddAssignment) {
        // Either the set becomes the delta's files or its members are subtracted from the existing
        // ones.
        if (deltaChanges.getHiveSQLFiles() == null) {
            deltaChanges.setHiveSQLFiles(toAddAssignment);
        } else {
            deltaChanges.getHiveSQLFiles().removeAll(toAddAssignment);
        }
    }
}
