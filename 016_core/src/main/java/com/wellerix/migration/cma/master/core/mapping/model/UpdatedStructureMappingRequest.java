package com.wellerix.migration.cma.master.core.mapping.model;

import jakarta.validation.constraints.Size;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

/**
 * Record representing a request to update a structure mapping
 * @param index Index of the structure mapping to be updated
 * @param sourcePath Path of the source location
 * @param targetPath Path of the target location
 */
public record UpdatedStructureMappingRequest(@NotNull
                                             Long index,
                                             @NotBlank(message = "Source Location Name is mandatory")
                                             @Size(min = 2)
                                             String sourcePath,
                                             @NotBlank(message = "Target Location Name is mandatory")
                                             @Size(min = 2)
                                             String targetPath) {
}
