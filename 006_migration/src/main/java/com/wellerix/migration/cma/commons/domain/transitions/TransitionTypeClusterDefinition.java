/*
 * Single-table entity in TRANSITION_TYPE_CLUSTER_DEF holding, per transition kind and cluster
 * type, an enabled flag. The source and target subclasses are told apart by the string "type"
 * discriminator column. Rows are keyed by the pair (transitionTypeId, clusterType) through the id
 * class, whose field names and types must match the two @Id fields here.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.Hibernate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@IdClass(TransitionTypeClusterDefinitionPK.class)
@Table(name = "TRANSITION_TYPE_CLUSTER_DEF")
public class TransitionTypeClusterDefinition {
    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;
    @Id
    private String clusterType;
    private boolean enabled;
    /**
     * Read-only join; transitionTypeId is the column written. Every operation except remove
     * cascades to the shared TransitionType.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "transitionTypeId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionTypeClusterDefinition that = (TransitionTypeClusterDefinition) o;
        // Both key parts must be non-null, so an instance with either part unset equals only
        // itself.
        return getTransitionTypeId() != null && Objects.equals(getTransitionTypeId(), that.getTransitionTypeId()) &&
                getClusterType() != null && Objects.equals(getClusterType(), that.getClusterType());
    }

    @Override
    public int hashCode() {
        // Built from both key fields, so it changes if they are set after the object goes into a
        // hash set; the subclasses replace it with a per-class hash.
        return Objects.hash(transitionTypeId, clusterType);
    }
}
