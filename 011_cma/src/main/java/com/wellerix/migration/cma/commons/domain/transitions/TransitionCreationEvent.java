/*
 * Records a message and State about creating a transition for a source cluster, as a JPA entity
 * with a database-generated id.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionCreationEvent {

    /**
     * With IDENTITY the database assigns the id on insert, so it is null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    private SourceClusterPK sourceClusterId;

    private Long transitionId;

    private String message;

    private State state;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        final TransitionCreationEvent that = (TransitionCreationEvent) o;
        // Equality rests on transitionId and message, not on id; if either is null on this side,
        // the event equals only itself.
        return transitionId != null && Objects.equals(transitionId, that.transitionId) && message != null && Objects.equals(message, that.message);
    }

    @Override
    public final int hashCode() {
        // This uses the same fields as equals, and they have setters, so keep them unchanged while
        // the event sits in a hash-based collection.
        return Objects.hash(transitionId, message);
    }
}
