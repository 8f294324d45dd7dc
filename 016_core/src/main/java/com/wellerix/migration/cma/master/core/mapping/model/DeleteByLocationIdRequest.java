/*
 * Selects the structure mappings to delete by one role type and a collection of location IDs.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

/**
 * NotEmpty rejects both a null and an empty collection, and each element must be non-null, but
 * duplicate IDs are not rejected because any Collection type is accepted.
 */
public record DeleteByLocationIdRequest(@Schema(description = "Role type of the target item (e.g., HDFS_DATA or OZONE_DATA)")
                                        @NotNull(message = "Role Type is mandatory")
                                        StructureMappingRoleType roleType,
                                        @Schema(description = "List of target location IDs for which structure mappings should be deleted")
                                        @NotEmpty(message = "The list of Location IDs is mandatory")
                                        Collection<@NotNull(message = "The location id must be specified") Long> locationIds ) {

}
