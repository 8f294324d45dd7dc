package com.wellerix.migration.cma.master.commons.domain.commands;

import java.util.Arrays;

/**
 * State of a cluster command execution. The SUB_COMMAND_* states are those of the sub-commands
 * that one execution is split into.
 */
public enum ClusterCommandExecutionState {
    READY_TO_GO,
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    CANCELED,
    SUB_COMMAND_COMPLETED,
    SUB_COMMAND_FAILED,
    SUB_COMMAND_CANCELED;

    /**
     * Matches the constant name ignoring case; an unknown or null text throws
     * IllegalArgumentException.
     */
    public static ClusterCommandExecutionState fromString(String state) {
        return Arrays.stream(values())
                .filter(value -> value.name().equalsIgnoreCase(state))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown cluster command execution state: " + state));
    }
}
