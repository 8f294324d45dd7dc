/*
 * Converts between StructureMapping entities and the StructureMappingViews transfer object, in
 * both directions. The two directions are not symmetric. Entity to view copies the id, name and
 * role type of both sides. View to entity takes the plan id from the caller and copies only the
 * source id, the target name and the two role types.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingView;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingViews;

import java.util.List;
import java.util.stream.Collectors;

public class StructureMappingMapper {

    private StructureMappingMapper() {

    }

    public static StructureMappingViews toStructureMappingView(List<StructureMapping> structureMappings) {
        // Keeps the input order. Stream.toList returns an unmodifiable list, so callers cannot add
        // to or remove from the views' mapping list.
        return StructureMappingViews
                .builder()
                .structureMappings(structureMappings.stream()
                        .map(structureMapping -> StructureMappingView.builder()
                                .sourceLocationId(structureMapping.getSourceLocationId())
                                .sourceLocationName(structureMapping.getSourceLocationName())
                                .sourceRoleType(structureMapping.getSourceRoleType())
                                .targetLocationId(structureMapping.getTargetLocationId())
                                .targetLocationName(structureMapping.getTargetLocationName())
                                .targetRoleType(structureMapping.getTargetRoleType())
                                .build())
                        .toList())
                .build();
    }

    public static List<StructureMapping> toStructureMapping(Long planId, StructureMappingViews structureMappingViews) {
        // The builder never receives targetLocationId, sourceLocationName or planVersionNo, so
        // they keep the builder's defaults. Callers must fill these in before the entities are
        // complete. Every produced entity carries the same planId argument.
        return structureMappingViews.structureMappings().stream()
                .map(structureMappingView -> StructureMapping.builder()
                        .planId(planId)
                        .sourceLocationId(structureMappingView.sourceLocationId())
                        .sourceRoleType(structureMappingView.sourceRoleType())
                        .targetLocationName(structureMappingView.targetLocationName())
                        .targetRoleType(structureMappingView.targetRoleType())
                        .build())
                .collect(Collectors.toList());
    }
}
