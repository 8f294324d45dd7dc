/*
 * Lists the ways data can be moved in a migration, including none at all.
 */
package com.wellerix.utils.hmsm.cma.plugin.strategies;

public enum DataTransferType {
    NONE,
    EXPORT_IMPORT,
    SQL,
    REPLICATION,
}
