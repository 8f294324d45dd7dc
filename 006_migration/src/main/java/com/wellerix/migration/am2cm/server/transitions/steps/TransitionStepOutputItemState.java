/*
 * States shown for each play or task in a step's output view.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

public enum TransitionStepOutputItemState {
    SKIPPED, DONE, FAILED, NONE, IN_PROGRESS, STOPPED, UNKNOWN
}
