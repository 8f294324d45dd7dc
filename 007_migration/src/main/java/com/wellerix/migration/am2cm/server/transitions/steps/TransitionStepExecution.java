/*
 * How a step runs. The service uses NONE when the definition omits it.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

public enum TransitionStepExecution {
    AUTO,
    MANUAL,
    NONE
}
