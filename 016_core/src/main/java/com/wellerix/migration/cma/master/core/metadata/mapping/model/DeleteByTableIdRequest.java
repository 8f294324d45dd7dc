/*
 * Names a role type and the table IDs whose metadata mappings are to be deleted.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

/**
 * Validation rejects a null or empty collection and any null ID inside it, but it does not reject
 * duplicate IDs.
 */
public record DeleteByTableIdRequest(
    @Schema(description = "Role type of the target item (e.g., HIVE_TABLE_DATA)") @NotNull(message = "Role Type is mandatory") MetadataMappingRoleType tableRoleType,
    @Schema(description = "List of target table IDs for which metadata mappings should be deleted") @NotEmpty(message = "The list of table IDs is mandatory") Collection<@NotNull(message = "The table id must be specified") Long> tableIds) {
}
