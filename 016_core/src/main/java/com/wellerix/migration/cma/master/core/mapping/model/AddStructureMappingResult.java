/*
 * Immutable result describing one added structure mapping: a source location ID and role type
 * paired with a target location ID and role type, built through Lombok's generated builder.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import java.io.Serializable;

import lombok.Builder;

@Builder
public record AddStructureMappingResult(Long sourceLocationId,
                                        StructureMappingRoleType sourceRoleType,
                                        Long targetLocationId,
                                        StructureMappingRoleType targetRoleType) implements Serializable {
}
