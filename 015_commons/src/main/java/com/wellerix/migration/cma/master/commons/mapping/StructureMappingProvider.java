/*
 * Declares one lookup that takes a source location id and a source role type and returns structure
 * mappings grouped into lists under Long keys.
 */
package com.wellerix.migration.cma.master.commons.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import java.util.List;
import java.util.Map;

public interface StructureMappingProvider {

    Map<Long, List<StructureMapping>> getStructureMappingsBySourceRoleType(Long sourceLocationId, StructureMappingRoleType sourceItemRoleType);
}
