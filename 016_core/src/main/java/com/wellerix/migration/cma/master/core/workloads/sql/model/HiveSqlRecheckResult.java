/*
 * Carries the outcome of a Hive SQL file recheck: a success flag plus an optional detail or error
 * message.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Builder;

@Builder
@Schema(description = "Result of Hive SQL file recheck operation")
public record HiveSqlRecheckResult(
        @Schema(description = "Indicates whether the recheck was successful", example = "true")
        boolean success,
        @Schema(description = "Optional message with details or error information")
        String message
) {
}
