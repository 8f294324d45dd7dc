/*
 * Applies add and remove requests for one kind of labelled item (type T) to a label and records
 * which items actually changed. Subclasses supply how items are read from a Label and from a
 * LabelAssignment, and how a changed set is written into a delta label; addItems and removeItems
 * combine these hooks. Each request first flattens its assignments into one de-duplicated set,
 * then reconciles that set against the label's current items.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractLabelAssignment<T> {

    public abstract LabelAssignment loadAssignment(LabelAssignmentRequest request);

    public abstract LabelAssignment loadDependencies(SourcePK sourceId, List<LabelAssignment> dependentApps);

    public abstract LabelAssignment merge(LabelAssignment labelAssignment, Collection<LabelAssignment> addItems);

    protected abstract LabelAssignment getDependentItems(Collection<T> items);

    public LabelAssignment getDependentItems(Label label) {
        return getDependentItems(getItems(label));
    }

    /**
     * Example: the label holds {A,B} and toAdd carries {B,C} and {C,D}. The union {B,C,D} loses
     * the already saved B, C and D are added to the label's collection, and {C,D} goes to
     * setDeltaChanges.
     */
    public void addItems(Label label, List<LabelAssignment> toAdd, Label deltaChanges) {
        Collection<T> savedItems = getItems(label);
        Set<T> toAddAssignment = getItems(toAdd);

        if (CollectionUtils.isNotEmpty(toAddAssignment)){

            toAddAssignment.removeAll(savedItems);
            savedItems.addAll(toAddAssignment);
        }

        setDeltaChanges(deltaChanges, toAddAssignment);
    }

    public void removeItems(Label label, List<LabelAssignment> toRemove, Label deltaChanges) {
        Collection<T> savedItems = getItems(label);
        Set<T> toRemoveAssignment = getItems(toRemove);

        if (CollectionUtils.isNotEmpty(toRemoveAssignment)){

            // Drops items the label does not hold, so only items that are really removed reach
            // setDeltaChanges.
            toRemoveAssignment.removeIf(m -> !savedItems.contains(m));
            toRemoveAssignment.forEach(savedItems::remove);

        }

        setDeltaChanges(deltaChanges, toRemoveAssignment);
    }

    /**
     * Null or empty per-assignment collections contribute nothing, and duplicates across
     * assignments collapse by equals/hashCode.
     */
    private Set<T> getItems(List<LabelAssignment> labelAssignments) {
        return labelAssignments.stream()
                .flatMap(toAddModel -> {
                    Collection<T> items = getItems(toAddModel);
                    return CollectionUtils.isNotEmpty(items) ? items.stream() : Stream.empty();
                })
                .collect(Collectors.toSet());
    }

    protected abstract Collection<T> getItems(Label label);

    protected abstract Collection<T> getItems(LabelAssignment labelAssignment);

    protected abstract void setDeltaChanges(Label deltaChanges, Set<T> toAddAssignment);
}
