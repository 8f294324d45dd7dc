/*
 * Persists one row per source location and role in a plan version, pointing it at a target
 * location. The composite key of plan id, version number, source location id and source role type
 * is mirrored by StructureMappingPK. The location names are transient and not stored.
 */
package com.wellerix.migration.cma.master.commons.domain.mapping;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@IdClass(StructureMappingPK.class)
/* StructureMapping is an entity class that represents a mapping of source locations to target locations. */
public class StructureMapping {
    @Id
    private Long planId;
    @Id
    private Integer planVersionNo;
    @Id
    @NotNull
    private Long sourceLocationId;
    @Id
    @Enumerated(EnumType.STRING)
    private StructureMappingRoleType sourceRoleType;

    @Transient
    private String sourceLocationName;
    @NotNull()
    private Long targetLocationId;
    @Transient
    private String targetLocationName;
    @Enumerated(EnumType.STRING)
    private StructureMappingRoleType targetRoleType;

    // Equals & HashCode Methods
    @Override
    public boolean equals(Object o) {
        // This compares exact runtime classes, so an instance of a subclass never equals a
        // StructureMapping. Target fields are left out, so two mappings with the same source key
        // but different targets are equal.
        if (o == null || getClass() != o.getClass()) return false;
        StructureMapping that = (StructureMapping) o;
        return Objects.equals(planId, that.planId) &&
                Objects.equals(planVersionNo, that.planVersionNo) &&
                Objects.equals(sourceLocationId, that.sourceLocationId) &&
                sourceRoleType == that.sourceRoleType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(planId, planVersionNo, sourceLocationId, sourceRoleType);
    }

    @Transient
    public StructureMappingPK getStructureMappingId() {
        // Builds a new key object on each call. The constructor takes role type before location
        // id, matching the field order in StructureMappingPK.
        return new StructureMappingPK(planId, planVersionNo, sourceRoleType, sourceLocationId);
    }
}
