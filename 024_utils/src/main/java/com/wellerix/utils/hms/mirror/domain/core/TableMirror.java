/*
 * Tracks one table across the sides of a migration, with each side's definition and results in
 * environments, the strategy applied and how far its SQL has got. The per-side readers return an
 * empty list for a missing side, so callers need no null checks.
 */
package com.wellerix.utils.hms.mirror.domain.core;

import com.wellerix.utils.hms.mirror.domain.DataStrategyEnum;
import com.wellerix.utils.hms.mirror.domain.Environment;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A table on every side of a migration. dbName is the database the table goes to.
 */
@Data
public class TableMirror {
    private String key;
    private String name;
    private String dbName;
    private Map<Environment, EnvironmentTable> environments;
    private DataStrategyEnum strategy;
    private PhaseState phaseState;

    /**
     * Null when that side is absent; a NullPointerException when environments was never set.
     */
    public EnvironmentTable getEnvironmentTable(Environment environment) {
        return environments.get(environment);
    }

    public List<String> getErrors(Environment environment) {
        EnvironmentTable table = getEnvironmentTable(environment);
        // For a missing side the list is immutable, so adding to it fails; for a present side it
        // is the table's own list, so adds stick.
        return table == null ? List.of() : table.getErrors();
    }

    public List<String> getIssues(Environment environment) {
        EnvironmentTable table = getEnvironmentTable(environment);
        return table == null ? List.of() : table.getIssues();
    }

    /**
     * True when any side has an issue.
     */
    public boolean hasIssues() {
        // A null map or a null side counts as having no issues.
        return environments != null && environments.values().stream()
                .anyMatch(table -> table != null && !table.getIssues().isEmpty());
    }
}
