/*
 * Cluster definition stored with TARGET in the shared type column, which TransitionType lists as
 * its target definitions.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import java.util.Objects;

import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@NoArgsConstructor
@DiscriminatorValue(value = "TARGET")
@ToString
public class TransitionTypeTargetClusterDefinition extends TransitionTypeClusterDefinition {

    /**
     * Passes all four values to the base constructor, since the base has no builder; the type
     * column value comes from the class, not from a parameter.
     */
    @Builder
    public TransitionTypeTargetClusterDefinition(TransitionTypes transitionTypeId, String clusterType, boolean enabled, TransitionType transitionType) {
        super(transitionTypeId, clusterType, enabled, transitionType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of this class check, a target and a source definition with the same key are
        // never equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionTypeTargetClusterDefinition that = (TransitionTypeTargetClusterDefinition) o;
        return getTransitionTypeId() != null && Objects.equals(getTransitionTypeId(), that.getTransitionTypeId()) &&
                getClusterType() != null && Objects.equals(getClusterType(), that.getClusterType());
    }

    @Override
    public int hashCode() {
        // Replaces the key-based base hash with one that is constant for this class.
        return getClass().hashCode();
    }
}
