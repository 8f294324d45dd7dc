/*
 * Wraps table mappings so that validation cascades into each element's role-type constraints.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping.model;

import jakarta.validation.Valid;

import java.util.List;

public record NewMetadataMappingRequest(
      @Valid List<DatabaseTableMapping> databaseTableMappings) {
}
