/*
 * JPA entity for one queued action on a transition step. It is keyed by the transition and step
 * ids, so each step can be queued at most once per transition. The index field gives the entry's
 * place in that transition's queue, and created records when the row was built.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionType;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.hibernate.Hibernate;

/**
 * The table also forbids two rows that share both the same step id and the same index.
 */
@Entity
@IdClass(TransitionActionQueuePK.class)
@Table(uniqueConstraints = {@UniqueConstraint(name = "UniqueStepIdAndIndex", columnNames = {"transitionStepId", "index"})})
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionActionQueue {

    @Id
    private Long transitionId;

    @Id
    private Long transitionStepId;

    // Position in the queue: the service assigns increasing values on add and reads the lowest
    // value first.
    private Long index;

    @Enumerated(EnumType.STRING)
    private TransitionActionType action;

    private LocalDateTime created;

    // Entities are equal only when both key ids are non-null and match, so two unsaved rows with
    // null ids never compare equal. Hibernate.getClass looks through proxies, so a proxy and its
    // loaded entity can be equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionActionQueue that = (TransitionActionQueue) o;
        return transitionId != null &&
                Objects.equals(transitionId, that.transitionId) &&
                transitionStepId != null &&
                Objects.equals(transitionStepId, that.transitionStepId);
    }

    // Hashes the same two key fields that equals compares, which keeps the two methods consistent.
    @Override
    public int hashCode() {
        return Objects.hash(transitionId, transitionStepId);
    }

}
