/*
 * Kind of step. Parsed from the definition text after upper-casing.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

public enum TransitionStepType {
    GROUP,
    TASK
}
