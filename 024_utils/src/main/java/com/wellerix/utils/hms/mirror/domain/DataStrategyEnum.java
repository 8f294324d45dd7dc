package com.wellerix.utils.hms.mirror.domain;

/**
 * What a job does with each table.
 */
public enum DataStrategyEnum {
    /** Creates the tables on the target; the data is moved by other means. */
    SCHEMA_ONLY,
    /** Moves the tables' storage to a new location. */
    STORAGE_MIGRATION,
    /** Creates the tables on the target and moves their storage. */
    HYBRID
}
