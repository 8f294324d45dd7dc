package com.wellerix.utils.hms.mirror.domain;

/**
 * Per-table classification, each mapped to the metastore {@link TableType} it represents.
 */
public enum TableClassification {
    /** View; has no base table type. */
    VIRTUAL_VIEW(null),

    /** Iceberg table. */
    ICEBERG(TableType.EXTERNAL_TABLE),

    /** Table that is not backed by a native Hive format. */
    NON_NATIVE(TableType.EXTERNAL_TABLE),

    /** Hive EXTERNAL_TABLE with {@code external.table.purge=true}. */
    EXTERNAL_PURGE(TableType.EXTERNAL_TABLE),

    /** Hive EXTERNAL_TABLE without purge flag. */
    EXTERNAL(TableType.EXTERNAL_TABLE),

    /** Transactional (ACID) managed table. */
    MANAGED_ACID(TableType.MANAGED_TABLE),

    /** Non-transactional managed table. */
    MANAGED_NON_ACID(TableType.MANAGED_TABLE),

    /** Fallback when classification cannot be determined. */
    UNKNOWN(TableType.EXTERNAL_TABLE);

    /**
     * Only VIRTUAL_VIEW passes null. UNKNOWN still gets EXTERNAL_TABLE, so callers must null-check
     * the result only for views.
     */
    private final TableType metastoreType;

    TableClassification(TableType metastoreType) {
        this.metastoreType = metastoreType;
    }

    /**
     * The metastore {@link TableType} this classification represents, or
     * {@code null} for {@link #VIRTUAL_VIEW} (which does not lower to a base table).
     */
    public TableType toMetastoreType() {
        return metastoreType;
    }
}
