/*
 * Carries one source-to-target structure mapping as a serializable record built through a Lombok
 * builder, with Bean Validation constraints that apply only when a validator checks it.
 */
package com.wellerix.migration.cma.master.commons.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Builder;

/**
 * Both location ids must be non-null and at least zero, and the target name must contain a
 * non-whitespace character. The source name has no constraint.
 */
@Builder
public record StructureMappingView(
        @NotNull(message = "Source Location ID is mandatory")
        @Min(value = 0)
        Long sourceLocationId,
        String sourceLocationName,
        @NotNull(message = "Source Item Role Type is mandatory")
        StructureMappingRoleType sourceRoleType,
        @NotNull(message = "Target Location ID is mandatory")
        @Min(value = 0)
        Long targetLocationId,
        @NotBlank(message = "Target Location Name is mandatory")
        String targetLocationName,
        @NotNull(message = "Target Item Role Type is mandatory")
        StructureMappingRoleType targetRoleType
) implements Serializable {
}
