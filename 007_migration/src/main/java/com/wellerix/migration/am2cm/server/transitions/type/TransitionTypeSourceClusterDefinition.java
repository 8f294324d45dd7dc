/*
 * JPA entity recording, per transition type and source cluster type, whether that source cluster
 * type is enabled; the exception above lists the enabled ones in its message.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@Entity
@IdClass(TransitionTypeSourceClusterDefinitionPK.class)
@Table(name = "TRANSITION_TYPE_SOURCE_CLUSTER_DEF")
public class TransitionTypeSourceClusterDefinition {

    /**
     * Stored as the enum name, so renaming a TransitionTypes constant breaks existing rows; the id
     * class pairs this with sourceClusterType.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;

    @Id
    private String sourceClusterType;

    private boolean enabled;

    /**
     * Read-only mapping of the transitionTypeId key column; writes go through that field only.
     */
    @ManyToOne
    @JoinColumn(name = "transitionTypeId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies. Equality uses the associated TransitionType and
        // sourceClusterType, and a null in either on this side leaves the object equal only to
        // itself.
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            TransitionTypeSourceClusterDefinition that = (TransitionTypeSourceClusterDefinition) o;
            return transitionType != null && Objects.equals(transitionType, that.transitionType)
                    && sourceClusterType != null && Objects.equals(sourceClusterType, that.sourceClusterType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionType, sourceClusterType);
    }
}
