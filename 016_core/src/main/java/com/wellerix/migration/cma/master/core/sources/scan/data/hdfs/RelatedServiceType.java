/*
 * Two constants naming Hive kinds: a table and a database.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

public enum RelatedServiceType {
    HIVE_TABLE,
    HIVE_DATABASE
}
