/*
 * Keeps the per-database state of a plan: the configuration and job key sets, in insertion order,
 * and which dry-run and execute jobs ran last and when. The helper methods change the sets in
 * place and ignore duplicates and absent keys.
 */
package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One database of a migration plan: its priority, stage, dataset and the jobs made for it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DatabasePlanEntry {
    private String databaseName;
    private String datasetKey;
    /**
     * These defaults, MEDIUM, NOT_STARTED and empty sets, are what the builder uses when no value
     * is given.
     */
    @Builder.Default
    private MigrationPriority priority = MigrationPriority.MEDIUM;
    @Builder.Default
    private MigrationStage stage = MigrationStage.NOT_STARTED;
    @Builder.Default
    private Set<String> configurationKeys = new LinkedHashSet<>();
    @Builder.Default
    private Set<String> jobKeys = new LinkedHashSet<>();
    private String lastDryRunJobKey;
    private LocalDateTime lastDryRunDate;
    private String lastExecuteJobKey;
    private LocalDateTime lastExecuteDate;

    public void removeConfigurationKey(String key) {
        configurationKeys.remove(key);
    }

    public void addJobKey(String key) {
        jobKeys.add(key);
    }

    public void removeJobKey(String key) {
        jobKeys.remove(key);
    }
}
