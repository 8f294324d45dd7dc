/*
 * The states an output item of a transition step can report.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

public enum TransitionStepOutputItemState {
    SKIPPED,
    DONE,
    FAILED,
    NONE,
    IN_PROGRESS,
    STOPPED,
    UNKNOWN
}
