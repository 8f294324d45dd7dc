/*
 * Holds the counts of missing database and table mappings.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

public record MissingStructureMappingResponse(long nrOfMissingDatabaseMappings, long nrOfMissingTableMappings) {
}
