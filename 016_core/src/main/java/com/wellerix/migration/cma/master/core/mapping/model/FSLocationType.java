/*
 * Enumerates two file system location kinds: HDFS and Ozone.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

public enum FSLocationType {
    HDFS, OZONE
}
