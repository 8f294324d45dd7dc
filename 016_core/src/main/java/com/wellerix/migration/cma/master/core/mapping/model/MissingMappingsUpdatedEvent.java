/*
 * Event carrying a plan ID and its updated missing-mapping counts.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

public record MissingMappingsUpdatedEvent(long planId, MissingStructureMappingResponse missingMappings) {
}
