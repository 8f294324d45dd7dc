/*
 * Kinds an entity can take on either side of a metadata mapping.
 */
package com.wellerix.migration.cma.master.commons.domain.metadata;

public enum MetadataMappingRoleType {
        HIVE_TABLE_DATA, HIVE_DATABASE_DATA, CDE_AIRFLOW, AIRFLOW
}
