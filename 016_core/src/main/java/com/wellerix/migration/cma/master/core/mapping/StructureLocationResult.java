/*
 * Pairs a role type with its locations keyed by path string; processors return it, and target
 * creation reads source results by role.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;

import java.util.Map;

public record StructureLocationResult<T extends DataLocationPath>(StructureMappingRoleType migrationItemRoleType,
                                                                  Map<String, T> locationPathMap) {
}
