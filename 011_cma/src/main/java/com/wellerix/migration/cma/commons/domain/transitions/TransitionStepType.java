package com.wellerix.migration.cma.commons.domain.transitions;

/**
 * Persisted by constant name in the step's type column.
 */
public enum TransitionStepType {
    GROUP,
    TASK
}
