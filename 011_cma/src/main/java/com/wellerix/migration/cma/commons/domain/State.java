/*
 * Four status values: IN_PROGRESS, COMPLETED, ERROR and INFO.
 */
package com.wellerix.migration.cma.commons.domain;

public enum State {
    IN_PROGRESS,
    COMPLETED,
    ERROR,
    INFO
}
