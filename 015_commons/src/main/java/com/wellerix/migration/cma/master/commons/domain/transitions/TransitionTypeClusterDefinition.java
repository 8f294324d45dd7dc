package com.wellerix.migration.cma.master.commons.domain.transitions;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter @Setter @ToString @AllArgsConstructor @NoArgsConstructor @Builder
@Entity @Table(name = "transition_type_cluster_def")
@IdClass(TransitionTypeClusterDefinitionPK.class)
public class TransitionTypeClusterDefinition {
    /**
     * Identity is the triple (transitionTypeId, clusterType, type); it must match
     * TransitionTypeClusterDefinitionPK field for field.
     */
    @Id @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;
    @Id
    private String clusterType;
    @Id
    private String type;
    private boolean enabled;

    /**
     * The cascade runs from this row to its parent: persisting or merging a definition, but not
     * removing it, applies to the shared TransitionType too. The column is written through
     * transitionTypeId only.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "transitionTypeId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionTypeClusterDefinition that = (TransitionTypeClusterDefinition) o;
        // Equality covers the full key (transitionTypeId, clusterType, type); hashCode uses the
        // same three fields.
        return getTransitionTypeId() != null && Objects.equals(getTransitionTypeId(), that.getTransitionTypeId()) && getClusterType() != null && Objects.equals(getClusterType(), that.getClusterType()) && getType() != null && Objects.equals(getType(), that.getType()); }

    @Override
    public int hashCode() {
        return Objects.hash(transitionTypeId, clusterType, type);
    }

}
