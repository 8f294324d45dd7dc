/*
 * Counts a plan's databases per stage and per priority. Nothing in the class ties the stage counts
 * to totalDatabases, so whoever fills it must keep them consistent.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import com.wellerix.utils.hms.mirror.domain.MigrationPriority;
import java.util.EnumMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How far the databases of a plan have got, counted by stage.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlanProgressSummary {
    private int totalDatabases;
    private int notStarted;
    private int planned;
    private int dryRunComplete;
    private int dryRunFailed;
    private int executed;
    private int executeFailed;
    /**
     * EnumMap keeps priorities in enum declaration order and rejects null keys. A priority that
     * was never put is absent rather than zero, so read it with getOrDefault.
     */
    @Builder.Default
    private Map<MigrationPriority, Integer> countsByPriority = new EnumMap<>(MigrationPriority.class);
}
