package com.wellerix.migration.cma.master.commons.domain.scan.data;

/**
 * Lifecycle state of a scanned Hive table; a table stored by a scan starts as NEW.
 */
public enum TableStatus {
    NEW
}
