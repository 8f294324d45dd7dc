/*
 * Handles HBase tables as labelled items. Requests resolve table ids through HBaseTableService,
 * tables carry no dependencies, and merging unions table collections. The label's and the delta
 * label's HBase table collections are the ones the base class add and remove flows read and
 * update.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.data.hbase.HBaseTableService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class HBaseLabelAssignment extends AbstractLabelAssignment<HBaseTable> {

    private final HBaseTableService hBaseTableService;

    public HBaseLabelAssignment(HBaseTableService hBaseTableService) {
        this.hBaseTableService = hBaseTableService;
    }

    @Override
    public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
        Collection<HBaseTable> hBaseTables = hBaseTableService.getHBaseTablesByIdList(request.getHbaseTableIds());
        // getDependentItems returns an empty assignment here, so the result holds only the fetched
        // tables.
        return getDependentItems(hBaseTables)
                .setHbaseTables(hBaseTables);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HBaseTable> items) {
        return new LabelAssignment();
    }

    /**
     * HBase tables pull in nothing, so dependency loading yields an empty assignment whatever the
     * input.
     */
    @Override
    public LabelAssignment loadDependencies(SourcePK sourceId, List<LabelAssignment> dependentApps) {
        return new LabelAssignment();
    }

    @Override
    public LabelAssignment merge(LabelAssignment labelAssignment, Collection<LabelAssignment> addItems) {
        // A null base assignment or null collections count as empty. The HashSet drops duplicates,
        // so the returned list has no repeats and no defined order.
        Set<HBaseTable> hBaseTables = new HashSet<>(labelAssignment != null && labelAssignment.hbaseTables != null ? labelAssignment.hbaseTables : Collections.emptyList());

        if (CollectionUtils.isNotEmpty(addItems)) {
            addItems.forEach(model -> hBaseTables.addAll(model != null && model.hbaseTables != null ? model.hbaseTables : Collections.emptyList()));
        }

        return new LabelAssignment().
                setHbaseTables(new ArrayList<>(hBaseTables));
    }

    @Override
    protected Collection<HBaseTable> getItems(Label label) {
        return label.getHBaseTables();
    }

    @Override
    protected Collection<HBaseTable> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hbaseTables;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HBaseTable> toAddAssignment) {
        // With no delta collection yet, the given set itself becomes it; otherwise its items are
        // subtracted, e.g. delta {A,B,C} minus {B} leaves {A,C}.
        if (deltaChanges.getHBaseTables() == null) {
            deltaChanges.setHBaseTables(toAddAssignment);
        } else {
            deltaChanges.getHBaseTables().removeAll(toAddAssignment);
        }
    }
}
