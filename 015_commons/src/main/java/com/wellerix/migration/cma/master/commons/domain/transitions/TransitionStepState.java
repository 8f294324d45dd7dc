/*
 * Lists the states stored by name in TransitionStep.state; renaming a constant breaks saved rows.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum  TransitionStepState {
    NONE,
    READY_TO_GO,
    IN_PROGRESS,
    COMPLETED,
    FAILED;
}
