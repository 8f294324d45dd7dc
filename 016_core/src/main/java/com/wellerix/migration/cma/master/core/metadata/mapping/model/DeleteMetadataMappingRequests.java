/*
 * Groups delete requests into a source-side list and a target-side list, and can be built through
 * the Lombok builder.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

@Schema(description = "Request to delete structure mappings by source and/or by target location IDs")
@Builder
public record DeleteMetadataMappingRequests(
    @Schema(description = "List of source location IDs for which structure mappings should be deleted") List<@NotNull @Valid DeleteByTableIdRequest> sourceLocationRequests,
    @Schema(description = "List of target location IDs for which structure mappings should be deleted") List<@NotNull @Valid DeleteByTableIdRequest> targetLocationRequests) {
}
