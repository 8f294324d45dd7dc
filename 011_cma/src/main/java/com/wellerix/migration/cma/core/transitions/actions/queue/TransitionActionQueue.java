/*
 * JPA entity storing one queued action for one step of a transition, keyed by the pair of
 * transition id and step id through TransitionActionQueuePK, so each step can hold at most one
 * queued row at a time. The index column orders rows within a transition, and the table constraint
 * keeps each pair of step id and index unique. Equality and hashing use only the two key fields.
 */
package com.wellerix.migration.cma.core.transitions.actions.queue;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(uniqueConstraints = @UniqueConstraint(name = "UniqueStepIdAndIndex", columnNames = {"transitionStepId", "index"}))
@IdClass(TransitionActionQueuePK.class)
public class TransitionActionQueue {
    @Id
    private Long transitionId;
    @Id
    private Long transitionStepId;
    // Position in the transition's queue. The service appends with increasing values, and the
    // lowest value is read first.
    private Long index;
    // Stored as the enum constant's name, so renaming a constant leaves rows already written
    // unreadable.
    @Enumerated(EnumType.STRING)
    private TransitionActionType action;
    private LocalDateTime created;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass resolves proxies to the real entity class, so a lazy proxy and a
        // loaded instance of the same row can compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionActionQueue that = (TransitionActionQueue) o;
        // An entity whose key fields are still null is equal only to itself. This keeps unsaved
        // instances from merging in sets.
        return transitionId != null && Objects.equals(transitionId, that.transitionId) &&
                transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal entities share a hash.
        return Objects.hash(transitionId, transitionStepId);
    }
}
