/*
 * Maps rows of TRANSITION_TYPE_CLUSTER_DEF that enable or disable a cluster type for a transition
 * type, keyed by the pair of transition type id and cluster type through
 * TransitionTypeClusterDefinitionPK. Source and target subclasses share this one table and are
 * told apart by the string in its type column. Each row points back to its TransitionType, whose
 * definition lists are built from these rows.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@NoArgsConstructor
@AllArgsConstructor
@IdClass(TransitionTypeClusterDefinitionPK.class)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@Table(name = "TRANSITION_TYPE_CLUSTER_DEF")
@Data
@ToString
public class TransitionTypeClusterDefinition {

    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;
    @Id
    private String clusterType;
    private boolean enabled;

    /**
     * Read-only join; the key comes from transitionTypeId. The cascade applies every entity
     * operation on a definition except removal to its TransitionType.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "transitionTypeId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionTypeClusterDefinition that = (TransitionTypeClusterDefinition) o;
        // Both key parts must be non-null, so an instance missing either one equals only itself,
        // and proxies are compared by their real class.
        return getTransitionTypeId() != null && Objects.equals(getTransitionTypeId(), that.getTransitionTypeId()) &&
                getClusterType() != null && Objects.equals(getClusterType(), that.getClusterType());
    }

    @Override
    public int hashCode() {
        // Built from both key parts, so set them before putting the instance in a hashed
        // collection, or a later change leaves it in the wrong bucket.
        return Objects.hash(transitionTypeId, clusterType);
    }
}
