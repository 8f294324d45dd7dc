/*
 * Metastore table types that each non-view TableClassification constant maps onto.
 */
package com.wellerix.utils.hms.mirror.domain;

public enum TableType {
    EXTERNAL_TABLE,
    MANAGED_TABLE
}
