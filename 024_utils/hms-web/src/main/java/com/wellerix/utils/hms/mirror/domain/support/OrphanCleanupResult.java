/*
 * Gathers dangling references found while cleaning a plan, one readable line per reference, then
 * turns their counts into a summary string. Callers add entries through the three add methods and
 * must call buildSummary afterwards, because the adds do not update summary.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * References of a plan to datasets, configurations and jobs that no longer exist, and what was cleared.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrphanCleanupResult {
    @Builder.Default
    private List<String> orphanedDatasets = new ArrayList<>();
    @Builder.Default
    private List<String> orphanedConfigurations = new ArrayList<>();
    @Builder.Default
    private List<String> orphanedJobs = new ArrayList<>();
    private String summary;

    /**
     * Stores "database: key"; for example ("ds-7", "sales") becomes "sales: ds-7". The
     * configuration and job adds use the same format.
     */
    public void addOrphanedDataset(String datasetKey, String databaseName) {
        orphanedDatasets.add(databaseName + ": " + datasetKey);
    }

    public void addOrphanedConfiguration(String configurationKey, String databaseName) {
        orphanedConfigurations.add(databaseName + ": " + configurationKey);
    }

    public void addOrphanedJob(String jobKey, String databaseName) {
        orphanedJobs.add(databaseName + ": " + jobKey);
    }

    /**
     * Sets the summary from the counts of references removed.
     */
    public void buildSummary() {
        // Example: 2 datasets, 0 configurations and 1 job give "Removed 3 orphaned reference(s): 2
        // dataset(s), 0 configuration(s), 1 job(s)". When all three lists are empty, the
        // no-orphans text is used instead.
        int total = orphanedDatasets.size() + orphanedConfigurations.size() + orphanedJobs.size();
        summary = total == 0 ? "No orphaned references found"
                : "Removed " + total + " orphaned reference(s): " + orphanedDatasets.size() + " dataset(s), "
                + orphanedConfigurations.size() + " configuration(s), " + orphanedJobs.size() + " job(s)";
    }
}
