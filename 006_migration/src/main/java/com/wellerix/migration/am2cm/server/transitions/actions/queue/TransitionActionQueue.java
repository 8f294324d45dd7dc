/*
 * Maps one queued action of a transition to a table row. The row is keyed by the pair of
 * transition id and step id, so a step can be queued at most once per transition. Index orders the
 * rows, action is stored by enum name and created holds the insertion time. Equality and hash code
 * use only the two key fields.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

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
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Entity
@IdClass(TransitionActionQueuePK.class)
@Table(uniqueConstraints = {
        @UniqueConstraint(name = "UniqueStepIdAndIndex", columnNames = { "transitionStepId", "index" })
})
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionActionQueue {

    @Id
    private Long transitionId;
    @Id
    private Long transitionStepId;
    // Position in its transition's queue; the unique constraint also forbids two rows sharing the
    // same step id and index.
    private Long index;
    @Enumerated(EnumType.STRING)
    private TransitionActionType action;
    private LocalDateTime created;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and its loaded entity count as the
        // same class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        TransitionActionQueue that = (TransitionActionQueue) o;
        // Instances whose key fields are still null are equal only to themselves.
        return transitionId != null && Objects.equals(transitionId, that.transitionId) &&
                transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, transitionStepId);
    }
}
