package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;

import lombok.Builder;

/**
 * Represents a request to create a new structure mapping between source and target items.
 * @param sourcePath Source item path.
 * @param sourceRoleType Source role type.
 * @param targetRoleType Target role type.
 * @param targetPath Target item path.
 * @param skipAutoCollectionAssignment Flag to skip auto collection assignment.
 */
@Builder
public record NewStructureMappingRequest(@Schema(description = "Source Location Path", example = "/data/source/path")
                                         @NotNull(message = "Source Location Path is mandatory")
                                         Path sourcePath,

                                         @Schema(description = "Role type of the source item (e.g., HDFS_DATA or OZONE_DATA)", example = "HDFS_DATA")
                                         @NotNull(message = "Source Role Type is mandatory")
                                         StructureMappingRoleType sourceRoleType,
                                         @Schema(description = "Role type of the target item (e.g., HDFS_DATA or OZONE_DATA)", example = "OZONE_DATA")
                                         @NotNull(message = "Target Item Role Type is mandatory")
                                         StructureMappingRoleType targetRoleType,

                                         @Schema(description = "Target Location Path", example = "/data/target/path")
                                         @NotNull(message = "Target Location Path is mandatory")
                                         Path targetPath,

                                         @Schema(description = "Skip automatic collection assignment for the source items", defaultValue = "false")
                                         boolean skipAutoCollectionAssignment) {

}
