package com.wellerix.utils.hms.mirror.domain;

/**
 * How the data of a table is moved during a storage migration.
 */
public enum DataMovementStrategyEnum {
    /** The files are copied by replication; the tables only change location. */
    DISTCP,
    EXPORT_IMPORT,
    SQL,
    /** No data movement is asked for; the tables only change location. */
    NA
}
