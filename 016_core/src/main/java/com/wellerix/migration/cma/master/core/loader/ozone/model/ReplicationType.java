package com.wellerix.migration.cma.master.core.loader.ozone.model;

/**
 * Enum representing Ozone replication types.
 */
public enum ReplicationType {
    /**
     * Ratis consensus-based replication.
     */
    RATIS,

    /**
     * Erasure Coding (EC).
     * Configured like RS-3-2 (3 data + 2 parity).
     */
    EC
}
