/*
 * Wraps structure mapping views in one serializable record; validation rejects a null list, though
 * an empty list passes.
 */
package com.wellerix.migration.cma.master.commons.mapping;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;

@Builder
public record StructureMappingViews(
        @NotNull(message = "Structure Mappings is mandatory")
        List<StructureMappingView> structureMappings
) implements Serializable {
}
