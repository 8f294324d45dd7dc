package com.wellerix.utils.hms.mirror.domain.core;

/**
 * How far the SQL of a table has got: not yet built, built, or failed.
 */
public enum PhaseState {
    INIT,
    CALCULATED_SQL,
    ERROR
}
