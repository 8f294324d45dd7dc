/*
 * Request body for deleting structure mappings, holding one list of delete requests keyed by
 * source locations and one keyed by target locations.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

/**
 * Either list may be null or empty, but each entry must be non-null and is validated in turn.
 */
@Schema(description = "Request to delete structure mappings by source and/or by target location IDs")
@Builder
public record DeleteStructureMappingRequests(
        @Schema(description = "List of source location IDs for which structure mappings should be deleted")
        List<@NotNull @Valid DeleteByLocationIdRequest> sourceLocationRequests,

        @Schema(description = "List of target location IDs for which structure mappings should be deleted")
        List<@NotNull @Valid DeleteByLocationIdRequest> targetLocationRequests) {
}
