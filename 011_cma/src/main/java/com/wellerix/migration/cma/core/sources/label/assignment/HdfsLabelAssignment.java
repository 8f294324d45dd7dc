/*
 * Handles HDFS locations as labelled items. Requests resolve location ids through
 * HdfsLocationService and can optionally pull in the sublocations of those locations. Dependency
 * loading turns the HDFS paths recorded on other assignments, such as the file paths
 * HiveSqlLabelAssignment derives, into locations of the given source. Merging and delta handling
 * mirror the other item types.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.data.hdfs.HdfsLocationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class HdfsLabelAssignment extends AbstractLabelAssignment<HdfsLocation> {

    private final HdfsLocationService hdfsLocationService;

    public HdfsLabelAssignment(HdfsLocationService hdfsLocationService) {
        this.hdfsLocationService = hdfsLocationService;
    }

    @Override
    public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
        List<HdfsLocation> updatedHdfsLocations = hdfsLocationService.getHdfsLocationsByIdList(request.getHdfsLocationIds());

        // When subfolders are requested, sublocations under the fetched locations for the
        // request's source are appended to the same list. The result then holds both the named
        // locations and their sublocations.
        if (request.isWithSubfolders()){
            updatedHdfsLocations.addAll(hdfsLocationService.collectHdfsSubLocations(request.getSourcePK(),
                    updatedHdfsLocations));
        }
        // No dependents are derived from locations, so the returned assignment carries only the
        // locations.
        return getDependentItems(updatedHdfsLocations)
                .setHdfsLocations(updatedHdfsLocations);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HdfsLocation> items) {
        return new LabelAssignment();
    }

    @Override
    public LabelAssignment loadDependencies(SourcePK sourceId, List<LabelAssignment> dependentApps) {
        // Assignments with a null path collection are skipped, and repeated paths are removed
        // before a single lookup, e.g. [/a,/b] and [/b] become [/a,/b].
        return new LabelAssignment()
                .setHdfsLocations(hdfsLocationService.collectHdfsLocationsByPaths(sourceId,
                        dependentApps.stream()
                                .filter(app -> app.dependentHdfsPaths != null)
                                .flatMap(app -> app.dependentHdfsPaths.stream())
                                .distinct()
                                .collect(Collectors.toList())));
    }

    @Override
    public LabelAssignment merge(LabelAssignment labelAssignment, Collection<LabelAssignment> addItems) {
        // Nulls count as empty and duplicates collapse in the HashSet, so the result list has no
        // defined order.
        Set<HdfsLocation> hdfsLocations = new HashSet<>(labelAssignment != null && labelAssignment.hdfsLocations != null ? labelAssignment.hdfsLocations : Collections.emptyList());

        if (CollectionUtils.isNotEmpty(addItems)) {

            addItems.forEach(model -> hdfsLocations.addAll(model != null && model.hdfsLocations != null ? model.hdfsLocations : Collections.emptyList()));
        }

        return new LabelAssignment().
                setHdfsLocations(new ArrayList<>(hdfsLocations));
    }

    @Override
    protected Collection<HdfsLocation> getItems(Label label) {
        return label.getHdfsLocations();
    }

    @Override
    protected Collection<HdfsLocation> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hdfsLocations;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HdfsLocation> toAddAssignment) {
        // Either installs the set as the delta's locations or subtracts it from the existing ones.
        if (deltaChanges.getHdfsLocations() == null) {
            deltaChanges.setHdfsLocations(toAddAssignment);
        } else {
            deltaChanges.getHdfsLocations().removeAll(toAddAssignment);
        }
    }
}
