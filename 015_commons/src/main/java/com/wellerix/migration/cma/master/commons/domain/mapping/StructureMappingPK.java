/*
 * Composite identifier for StructureMapping, whose field names and types match the entity's four
 * @Id fields. The generated equals and hashCode compare all four.
 */
package com.wellerix.migration.cma.master.commons.domain.mapping;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@RequiredArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@EqualsAndHashCode
public class StructureMappingPK implements Serializable {
    private Long planId;

    private Integer planVersionNo;

    private StructureMappingRoleType sourceRoleType;

    private Long sourceLocationId;
}
