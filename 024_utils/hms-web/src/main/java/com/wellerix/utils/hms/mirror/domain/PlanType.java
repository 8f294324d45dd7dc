package com.wellerix.utils.hms.mirror.domain;

/**
 * What a migration plan does. A schema migration copies definitions to a RIGHT cluster; a storage
 * migration moves data within the LEFT cluster; a hybrid does both.
 */
public enum PlanType {
    SCHEMA_MIGRATION,
    STORAGE_MIGRATION,
    HYBRID
}
