/*
 * Request body listing file contents to save. The list must be non-empty, and each entry is
 * validated on its own.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

public record SavePlanHiveSqlFileContentRequest(
        @Schema(description = "The path of the files to save with the new contents")
        @NotEmpty(message = "At least one file path must be provided")
        List<@Valid PlanHiveSqlFileContent> contents
) {
}
