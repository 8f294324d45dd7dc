/*
 * Holds, for each of nine item kinds, the numeric ids or string paths that no label covers, and
 * combines two such holders. merge builds a new instance field by field through mergeCollections,
 * which unions both sides into a HashSet, so duplicates drop and order is not kept. isEmpty treats
 * a null collection the same as an empty one.
 */
package com.wellerix.migration.cma.master.core.labels.assignments.model;

import java.util.Collection;
import java.util.HashSet;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Items of each kind that are not assigned to any label.
 */

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class UnAssignedItems {

    private Collection<Long> hiveTableIds;

    private Collection<Long> hdfsLocationIds;

    private Collection<Long> ozoneLocationIds;

    private Collection<Long> hbaseTableIds;

    private Collection<String> hiveSQLFiles;

    private Collection<String> oozieJobDefinitionPaths;

    private Collection<String> sparkExecutionIds;

    private Collection<Long> cdeAirflowIds;

    private Collection<Long> rangerPolicyIds;

    public UnAssignedItems merge(UnAssignedItems other) {
        // A null argument returns this same instance, not a copy, so changes to the result also
        // change this object.
        if (other == null) {
            return this;
        }

        return UnAssignedItems.builder()
                .hiveTableIds(mergeCollections(this.hiveTableIds, other.hiveTableIds))
                .hdfsLocationIds(mergeCollections(this.hdfsLocationIds, other.hdfsLocationIds))
                .ozoneLocationIds(mergeCollections(this.ozoneLocationIds, other.ozoneLocationIds))
                .hbaseTableIds(mergeCollections(this.hbaseTableIds, other.hbaseTableIds))
                .hiveSQLFiles(mergeCollections(this.hiveSQLFiles, other.hiveSQLFiles))
                .oozieJobDefinitionPaths(mergeCollections(this.oozieJobDefinitionPaths, other.oozieJobDefinitionPaths))
                .sparkExecutionIds(mergeCollections(this.sparkExecutionIds, other.sparkExecutionIds))
                .cdeAirflowIds(mergeCollections(this.cdeAirflowIds, other.cdeAirflowIds))
                .rangerPolicyIds(mergeCollections(this.rangerPolicyIds, other.rangerPolicyIds)).build();
    }

    private <E> Collection<E> mergeCollections(Collection<E> first, Collection<E> second) {
        // With one side null the other collection is returned as is and stays shared; with both
        // null the field stays null.
        if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else {
            // Example: first [1, 2] and second [2, 3] give {1, 2, 3}, a new set that owns neither
            // input.
            Collection<E> result = new HashSet<>(first);
            result.addAll(second);
            return result;
        }
    }

    /**
     * True only when all nine fields are null or empty; a single non-empty field makes it false.
     */
    public boolean isEmpty() {
        return (hiveTableIds == null || hiveTableIds.isEmpty()) && (hdfsLocationIds == null || hdfsLocationIds.isEmpty())
                && (ozoneLocationIds == null || ozoneLocationIds.isEmpty()) && (hbaseTableIds == null || hbaseTableIds.isEmpty())
                && (hiveSQLFiles == null || hiveSQLFiles.isEmpty()) && (oozieJobDefinitionPaths == null || oozieJobDefinitionPaths.isEmpty())
                && (sparkExecutionIds == null || sparkExecutionIds.isEmpty())
                && (cdeAirflowIds == null || cdeAirflowIds.isEmpty()) && (rangerPolicyIds == null || rangerPolicyIds.isEmpty());
    }
}
