package com.wellerix.utils.hms.mirror.domain;

/**
 * Where a database of a migration plan stands.
 */
public enum MigrationStage {
    PLANNED,
    NOT_STARTED,
    DRY_RUN_COMPLETE,
    DRY_RUN_FAILED,
    EXECUTED,
    EXECUTE_FAILED
}
