/*
 * Progress of a step. Every created step starts as NONE.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

public enum TransitionStepState {
    NONE,
    READY_TO_GO,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
