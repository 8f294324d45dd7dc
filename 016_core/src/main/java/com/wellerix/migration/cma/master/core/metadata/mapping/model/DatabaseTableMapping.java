/*
 * Carries one requested mapping from a source table to a named table in a target database, with a
 * metadata mapping role type on each side.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

/**
 * Only the two role types carry constraints, and only when the record is validated; any ID or the
 * target name may be null.
 */
public record DatabaseTableMapping (Long sourceDatabaseId,
      Long sourceTableId,
      @Schema(description = "Role type of the source item (e.g., HIVE_TABLE_DATA)") @NotNull(message = "Role Type is mandatory") MetadataMappingRoleType sourceTableRoleType,
      Long targetDatabaseId,
      String targetTableName,
      @Schema(description = "Role type of the target item (e.g., HIVE_TABLE_DATA)") @NotNull(message = "Role Type is mandatory") MetadataMappingRoleType targetTableRoleType) {
}
