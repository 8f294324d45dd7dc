/*
 * Stores a message and a state tied to an embedded cluster key and a transition id, with the
 * database assigning the id on insert. Equality ignores that id and compares transitionId and
 * message instead.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TransitionCreationEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    private ClusterPK clusterId;

    private Long transitionId;

    private String message;

    private State state;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TransitionCreationEvent that = (TransitionCreationEvent) o;
        // Two events with the same transition and message are equal even when stored as separate
        // rows; a null transitionId or message on this side gives false.
        return transitionId != null && Objects.equals(transitionId, that.transitionId) && message != null && Objects.equals(message, that.message);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields as equals; final stops subclasses from changing the hash.
        return Objects.hash(transitionId, message);
    }
}
