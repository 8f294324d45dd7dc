/*
 * Handles Hive tables as labelled items. Requests resolve table ids through HiveTableService.
 * Dependency loading turns the database-to-table-name maps collected on other assignments into
 * HiveTable records of the given source, with one lookup per database and table pair. Merging
 * unions table collections, and delta handling follows the shared pattern.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.scan.data.hive.HiveTableService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class HiveLabelAssignment extends AbstractLabelAssignment<HiveTable> {

    private final HiveTableService hiveTableService;

    public HiveLabelAssignment(HiveTableService hiveTableService) {
        this.hiveTableService = hiveTableService;
    }

    @Override
    public LabelAssignment loadAssignment(LabelAssignmentRequest request) {
        Collection<HiveTable> hiveTables = hiveTableService.getHiveTablesByIdList(request.getHiveTableIds());

        // No dependents are derived from tables, so only the fetched tables are set.
        return getDependentItems(hiveTables)
                .setHiveTables(hiveTables);
    }

    @Override
    protected LabelAssignment getDependentItems(Collection<HiveTable> items) {
        return new LabelAssignment();
    }

    @Override
    public LabelAssignment loadDependencies(SourcePK sourceId, List<LabelAssignment> dependentApps) {
        // Combines every assignment's map by database name and concatenates the table names into a
        // list. Names repeated across assignments stay repeated, e.g. {sales:{orders}} and
        // {sales:{orders,items}} give sales -> [orders, orders, items].
        Map<String, List<String>> dependentHiveTableNames = dependentApps.stream().filter(e -> (e.dependentHiveTables != null)).
                flatMap(e -> e.dependentHiveTables.entrySet().stream()).
                collect(Collectors.groupingBy(Map.Entry::getKey,
                        Collectors.flatMapping(tableMap -> tableMap.getValue().stream(), Collectors.toList())));

        // Each database and table pair becomes one getHiveTablesByDatabaseAndTable call, and all
        // returned tables are flattened into one list, so in the example orders is looked up
        // twice.
        return new LabelAssignment()
                .setHiveTables(dependentHiveTableNames.entrySet().stream().
                        flatMap(e -> e.getValue().stream().map(v -> new AbstractMap.SimpleEntry<>(e.getKey(), v))).
                        flatMap(e -> hiveTableService.getHiveTablesByDatabaseAndTable(sourceId, e.getKey(), e.getValue()).stream()).
                        collect(Collectors.toList()));
    }

    @Override
    public LabelAssignment merge(LabelAssignment labelAssignment, Collection<LabelAssignment> addItems) {
        // Nulls are treated as empty and the HashSet removes duplicates, giving a list in no
        // defined order.
        Set<HiveTable> hiveTables = new HashSet<>(labelAssignment != null && labelAssignment.hiveTables != null ? labelAssignment.hiveTables : Collections.emptyList());

        if (CollectionUtils.isNotEmpty(addItems)){

            addItems.forEach(model -> hiveTables.addAll(model != null && model.hiveTables != null ? model.hiveTables : Collections.emptyList()));
        }

        return new LabelAssignment().
                setHiveTables(new ArrayList<>(hiveTables));
    }

    @Override
    protected Collection<HiveTable> getItems(Label label) {
        return label.getHiveTables();
    }

    @Override
    protected Collection<HiveTable> getItems(LabelAssignment labelAssignment) {
        return labelAssignment.hiveTables;
    }

    @Override
    protected void setDeltaChanges(Label deltaChanges, Set<HiveTable> toAddAssignment) {
        // Either the set becomes the delta's tables or its members are removed from the existing
        // ones.
        if (deltaChanges.getHiveTables() == null) {
            deltaChanges.setHiveTables(toAddAssignment);
        } else {
            deltaChanges.getHiveTables().removeAll(toAddAssignment);
        }
    }
}
