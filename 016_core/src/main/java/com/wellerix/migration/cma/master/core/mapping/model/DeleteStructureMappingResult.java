/*
 * Immutable result naming the source location ID and its role type for one deleted structure
 * mapping.
 */
package com.wellerix.migration.cma.master.core.mapping.model;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;

import java.io.Serializable;

import lombok.Builder;

@Builder
public record DeleteStructureMappingResult(Long sourceLocationId,
                                           StructureMappingRoleType sourceRoleType) implements Serializable {
}
