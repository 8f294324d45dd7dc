/*
 * Request body grouping three independent lists of new structure mappings: generic, Spark and Hive
 * SQL mapping requests.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

/**
 * The element constraints reject null entries and cascade validation into each request, but the
 * lists themselves are unconstrained, so any of them may be null or empty.
 */
@Schema(description = "Request to create new structure mappings")
@Builder
public record CreateStructureMappingRequests(
        @Schema(description = "List of new structure mapping requests to be created")
        List<@NotNull @Valid NewStructureMappingRequest> newMappingRequests,

        @Schema(description = "List of new Spark structure mapping requests to be created")
        List<@NotNull @Valid NewSparkStructureMappingRequest> newSparkMappingRequests,

        @Schema(description = "List of new Hive SQL structure mapping requests to be created")
        List<@NotNull @Valid NewHiveSqlStructureMappingRequest> newHiveSqlMappingRequests) {
}
