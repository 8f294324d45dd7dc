/*
 * Defines three constant actions for a source command: START, STOP and RETRY.
 */
package com.wellerix.migration.cma.core.sources.executions;

public enum SourceCommandAction {
    START, STOP, RETRY;
}
