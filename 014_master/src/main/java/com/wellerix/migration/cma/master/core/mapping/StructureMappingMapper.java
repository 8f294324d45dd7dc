/*
 * Converts between StructureMapping domain objects and their view form with static methods only.
 * Converting to views copies six fields per mapping and keeps list order. Converting back stamps
 * the given plan id on every entry and sets the source location id, source role type, target
 * location name and target role type.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingView;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingViews;

import java.util.List;
import java.util.stream.Collectors;

public class StructureMappingMapper {

    /**
     * The private constructor stops instances from being created, since all conversion goes
     * through static methods.
     */
    private StructureMappingMapper() {

    }

    /**
     * Produces one view per mapping in the same order; a null list throws NullPointerException
     * when it is streamed, while an empty list gives a wrapper holding an empty list.
     */
    public static StructureMappingViews toStructureMappingView(List<StructureMapping> structureMappings) {
        return StructureMappingViews.builder()
                .structureMappings(
                        structureMappings.stream()
                                .map(structureMapping ->
                                        StructureMappingView.builder()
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

    /**
     * The plan id comes from the argument and is not read from the views, so every returned
     * mapping belongs to that one plan.
     */
    public static List<StructureMapping> toStructureMapping(Long planId, StructureMappingViews structureMappingViews) {
        return structureMappingViews.structureMappings().stream()
                .map(structureMappingView ->
                        StructureMapping.builder()
                                .planId(planId)
                                .sourceLocationId(structureMappingView.sourceLocationId())
                                .sourceRoleType(structureMappingView.sourceRoleType())
                                .targetLocationName(structureMappingView.targetLocationName())
                                .targetRoleType(structureMappingView.targetRoleType())
                                .build())
                .collect(Collectors.toList());

    }
}
