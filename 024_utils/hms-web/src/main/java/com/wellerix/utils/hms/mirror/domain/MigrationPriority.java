package com.wellerix.utils.hms.mirror.domain;

/**
 * Priority of a database in a migration plan; DONT_MIGRATE leaves it out.
 */
public enum MigrationPriority {
    HIGH,
    MEDIUM,
    LOW,
    DONT_MIGRATE
}
