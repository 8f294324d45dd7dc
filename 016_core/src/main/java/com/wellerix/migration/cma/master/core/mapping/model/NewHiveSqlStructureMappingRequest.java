/*
 * Request to map one Hive SQL file to a target path under a target role type, with an option to
 * skip automatic collection assignment for the source items.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;

import lombok.Builder;

/**
 * NotBlank rejects a null, empty or whitespace-only source path string, while targetPath is a Path
 * object checked here only for null, not for existence or format. The skip flag is a primitive
 * boolean, so it is never null, and the builder leaves it false when unset, which matches the
 * documented default.
 */
@Builder
public record NewHiveSqlStructureMappingRequest(@Schema(description = "Hive SQL File Path", example = "/source/queries/hive/query1.sql")
                                             @NotBlank
                                             String hiveSqlFilePath,

                                             @Schema(description = "Role type of the target item (e.g., HDFS_DATA or OZONE_DATA)",
                                                 example = "OZONE_DATA")
                                             @NotNull(message = "Target Item Role Type is mandatory")
                                             StructureMappingRoleType targetRoleType,

                                             @Schema(description = "Target Location Path",
                                                 example = "/target/queries/hive/query1.sql")
                                             @NotNull(message = "Target Location Path is mandatory")
                                             Path targetPath,

                                             @Schema(description = "Skip automatic collection assignment for the source items",
                                                 defaultValue = "false")
                                             boolean skipAutoCollectionAssignment) {
}
