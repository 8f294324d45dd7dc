/*
 * Enumerates four states: IN_PROGRESS, COMPLETED, ERROR and INFO.
 */
package com.wellerix.migration.cma.master.commons.domain;

public enum State {
    IN_PROGRESS,
    COMPLETED,
    ERROR,
    INFO;
}
