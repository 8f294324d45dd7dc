/*
 * Possible states of a filesystem location; this enum defines no order or transitions between
 * them.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

public enum FSLocationStatus {
    SCANNED,

    NEW,

    MARKED_FOR_DELETE,

    MODIFIED,

    DELETED,
}
