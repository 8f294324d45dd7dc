package com.wellerix.utils.hms.mirror.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A migration plan: the databases of a LEFT cluster to move, by priority and stage, and the datasets and jobs made from it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MigrationPlanDto {
    private String key;
    private String name;
    private String description;
    private PlanType planType;
    private String leftConnectionKey;
    private String rightConnectionKey;
    @Builder.Default
    private Map<String, DatabasePlanEntry> databaseEntries = new LinkedHashMap<>();
    @Builder.Default
    private List<String> datasetKeys = new ArrayList<>();
    private String defaultConfigurationName;
    private LocalDateTime createdDate;
    private LocalDateTime modifiedDate;

    /**
     * The entry of a database, added (as NOT_STARTED) when the plan has none yet.
     */
    public DatabasePlanEntry getOrCreateEntry(String databaseName) {
        return databaseEntries.computeIfAbsent(databaseName,
                name -> DatabasePlanEntry.builder().databaseName(name).build());
    }

    public void addDatasetKey(String datasetKey) {
        if (!datasetKeys.contains(datasetKey)) {
            datasetKeys.add(datasetKey);
        }
    }

    /**
     * Only a storage migration stays within the LEFT cluster.
     */
    @JsonIgnore
    public boolean requiresRightConnection() {
        return planType != PlanType.STORAGE_MIGRATION;
    }
}
