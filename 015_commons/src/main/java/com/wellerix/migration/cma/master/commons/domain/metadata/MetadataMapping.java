/*
 * Persists one mapping from a source entity to a target entity inside a plan version. It is keyed
 * through MetadataMappingPK by plan id, version number, source entity id and source role. The
 * target side is not part of the key, so each key holds exactly one target.
 */
package com.wellerix.migration.cma.master.commons.domain.metadata;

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

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(MetadataMappingPK.class)
public class MetadataMapping {

    @Id
    private Long planId;
    @Id
    private Integer planVersionNo;
    @Id
    @NotNull
    private Long sourceEntityId;
    /**
     * Stored by constant name, so renaming a constant breaks existing rows, whereas reordering
     * constants does not.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private MetadataMappingRoleType sourceRoleType;

    @NotNull
    private Long targetEntityId;
    @Enumerated(EnumType.STRING)
    private MetadataMappingRoleType targetRoleType;

    /**
     * Compares only the four key fields, so two mappings that differ only in their target are
     * equal; a null key field matches a null one, as Objects.equals treats them.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MetadataMapping that = (MetadataMapping) o;
        return Objects.equals(planId, that.planId) && Objects.equals(planVersionNo, that.planVersionNo) && Objects.equals(sourceEntityId, that.sourceEntityId) && sourceRoleType == that.sourceRoleType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(planId, planVersionNo, sourceEntityId, sourceRoleType);
    }

    /**
     * Transient, so it is not mapped as a column. It builds a fresh key on each call, passing role
     * before entity id to follow MetadataMappingPK's field order.
     */
    @Transient
    public MetadataMappingPK getMetadataMappingId() {
        return new MetadataMappingPK(planId, planVersionNo, sourceRoleType, sourceEntityId);
    }
}
