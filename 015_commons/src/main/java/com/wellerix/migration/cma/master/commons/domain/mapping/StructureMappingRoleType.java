/*
 * Kinds of location on either side of a structure mapping.
 */
package com.wellerix.migration.cma.master.commons.domain.mapping;

public enum StructureMappingRoleType {
    HDFS_DATA, OZONE_DATA, NODE_DATA, CDE_AIRFLOW, CDE_RESOURCE, GITHUB_FILE;
}
