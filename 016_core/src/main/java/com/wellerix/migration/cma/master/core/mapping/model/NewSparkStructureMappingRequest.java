package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;

import lombok.Builder;

/**
 * Represents a request to create a new Spark structure mapping between source and target items.
 * @param sparkAppExecutionId Spark Application Execution ID.
 * @param targetRoleType Target role type.
 * @param targetPath Target item path.
 * @param skipAutoCollectionAssignment Flag to skip auto collection assignment.
 */
@Builder
public record NewSparkStructureMappingRequest(@Schema(description = "Spark Application Execution ID", example = "app-20231010120000-0001")
                                              @NotBlank String sparkAppExecutionId,

                                              @Schema(description = "Role type of the target item (e.g., HDFS_DATA or OZONE_DATA)", example = "OZONE_DATA")
                                              @NotNull(message = "Target Item Role Type is mandatory")
                                              StructureMappingRoleType targetRoleType,

                                              @Schema(description = "Target Location Path", example = "/data/target/spark/app")
                                              @NotNull(message = "Target Location Path is mandatory")
                                              Path targetPath,

                                              @Schema(description = "Skip automatic collection assignment for the source items", defaultValue = "false")
                                              boolean skipAutoCollectionAssignment) {

}
