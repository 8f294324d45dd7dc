/*
 * Holds one file's path and its replacement content. Bean validation rejects a null or blank value
 * in either field.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

public record PlanHiveSqlFileContent(
        @Schema(description = "The path of the file to save with the new contents")
        @NotBlank(message = "Path must be provided")
        String path,
        @Schema(description = "The new content of the file")
        @NotBlank(message = "Content must be provided")
        String content
) {
}
