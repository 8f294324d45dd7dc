/*
 * Lists the two step kinds stored by name in TransitionStep.type.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum TransitionStepType {
    GROUP, TASK;
}
