/*
 * Cluster definition stored with discriminator "SOURCE", marking a cluster type allowed on the
 * source side of a transition kind.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.Objects;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.Hibernate;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@DiscriminatorValue("SOURCE")
@Data
@NoArgsConstructor
@ToString
public class TransitionTypeSourceClusterDefinition extends TransitionTypeClusterDefinition {

    /**
     * The builder sits on this constructor so it can set the inherited fields, all passed
     * unchanged to the superclass constructor.
     */
    @Builder
    public TransitionTypeSourceClusterDefinition(TransitionTypes transitionTypeId, String clusterType, boolean enabled,
            TransitionType transitionType) {
        super(transitionTypeId, clusterType, enabled, transitionType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        // The class check keeps a SOURCE row from matching a TARGET row with the same key.
        TransitionTypeSourceClusterDefinition that = (TransitionTypeSourceClusterDefinition) o;
        return getTransitionTypeId() != null && Objects.equals(getTransitionTypeId(), that.getTransitionTypeId()) &&
                getClusterType() != null && Objects.equals(getClusterType(), that.getClusterType());
    }

    @Override
    public int hashCode() {
        // A constant per-class hash stays the same when the key is assigned after insertion into a
        // set.
        return getClass().hashCode();
    }
}
