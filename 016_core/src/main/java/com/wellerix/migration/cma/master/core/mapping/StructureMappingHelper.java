/*
 * Static helpers index a collection of StructureMapping by location id for one role type, using
 * either the source side or the target side. The private constructor blocks instantiation.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class StructureMappingHelper {

    private StructureMappingHelper() {

    }

    public static Map<Long, StructureMapping> getSourceStructureMaps(Collection<StructureMapping> structureMappings,
                                                                     StructureMappingRoleType migrationItemRoleType) {
        // Only mappings whose source role equals the given type are kept, keyed by source location
        // id. Collectors.toMap throws IllegalStateException if two kept mappings share an id, and
        // empty input yields an empty map.
        return structureMappings.stream().filter(k -> k.getSourceRoleType() == migrationItemRoleType)
                .collect(Collectors.toMap(StructureMapping::getSourceLocationId, Function.identity()));
    }

    public static Map<Long, StructureMapping> getTargetStructureMaps(Collection<StructureMapping> structureMappings,
                                                                     StructureMappingRoleType migrationItemRoleType) {
        // Works like the source version but on the target side. For example, two kept mappings
        // that both have target location id 7 make the collect step throw IllegalStateException.
        return structureMappings.stream().filter(k -> k.getTargetRoleType() == migrationItemRoleType)
                .collect(Collectors.toMap(StructureMapping::getTargetLocationId, Function.identity()));
    }
}
