/*
 * States of the play and task items in a step's output tree.
 */
package com.wellerix.migration.cma.core.transitions.steps;

public enum TransitionStepOutputItemState {
    SKIPPED,
    DONE,
    FAILED,
    NONE,
    IN_PROGRESS,
    STOPPED,
    UNKNOWN
}
