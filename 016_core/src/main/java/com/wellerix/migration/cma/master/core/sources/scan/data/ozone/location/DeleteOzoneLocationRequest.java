/*
 * Names the Ozone locations to delete by ID and says whether their subdirectories are deleted too.
 * Validation rejects an empty list and any ID below 1.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Builder;

/**
 * With the generated builder, the primitive flag is false unless set, matching the documented
 * default.
 */
@Builder
@Schema(description = "Request to delete Ozone locations by their IDs")
public record DeleteOzoneLocationRequest(
        @Schema(description = "List of Ozone location IDs to be deleted")
        @NotEmpty(message = "Ozone location ids must be specified")
        List<@Min(value = 1, message = "The ozoneLocationId must be greater than 0") Long> ozoneLocationIds,

        @Schema(description = "Flag indicating whether to delete subdirectories", defaultValue = "false")
        boolean deleteWithSubdirectories) {
}
