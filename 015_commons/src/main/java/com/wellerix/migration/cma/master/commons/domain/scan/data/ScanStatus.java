package com.wellerix.migration.cma.master.commons.domain.scan.data;

/**
 * Whether a scanned item is in the latest scan (ACTIVE), was gone in a later scan (DELETED), or
 * is kept as an earlier scan's copy (SNAPSHOT).
 */
public enum ScanStatus {
    ACTIVE,
    DELETED,
    SNAPSHOT
}
