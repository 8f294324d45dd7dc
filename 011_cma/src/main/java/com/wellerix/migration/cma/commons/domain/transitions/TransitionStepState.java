package com.wellerix.migration.cma.commons.domain.transitions;

/**
 * Persisted by constant name, so reordering these constants leaves stored rows intact.
 */
public enum TransitionStepState {
    NONE,
    READY_TO_GO,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
