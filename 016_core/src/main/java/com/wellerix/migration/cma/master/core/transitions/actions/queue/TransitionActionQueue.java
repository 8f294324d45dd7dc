package com.wellerix.migration.cma.master.core.transitions.actions.queue;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;

import jakarta.persistence.Column;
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

/**
 * Models a queue of {@link ExecutionActionType#START}, {@link ExecutionActionType#STOP} and {@link ExecutionActionType#RESTART} operations on {@link com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep}s of a Transition.
 *
 * <p>
 * When adding elements to this queue, the {@link TransitionActionQueue#index}
 * starts in 1 and grows by 1 every time an element is added.
 * <p>
 * Elements are polled in the order they were added, that means the element
 * with the lowest index first.
 */

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Entity
@IdClass(TransitionActionQueuePK.class)
@Table( uniqueConstraints = {
    @UniqueConstraint(name = "UniqueStepIdAndIndex", columnNames = { "transitionStepId", "step_index" })
})
public class TransitionActionQueue {

  // Together with transitionStepId this forms the key, so a step holds at most one queued action
  // per transition.
  @Id
  private Long transitionId;

  @Id
  private Long transitionStepId;

  /**
   * The position of the action in the queue.
   */
  @Column(name = "step_index")
  private Long index;

  // Stored by constant name, so renaming an ExecutionActionType constant leaves existing rows
  // unreadable.
  @Enumerated(EnumType.STRING)
  private ExecutionActionType action;

  private LocalDateTime created;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Hibernate.getClass compares proxies by their real entity class.
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
      return false;
    TransitionActionQueue that = (TransitionActionQueue) o;
    // Entities with null ids are equal only to themselves. hashCode uses the same two fields, so
    // it stays consistent with this.
    return transitionId != null && Objects.equals(transitionId, that.transitionId)
        && transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(transitionId, transitionStepId);
  }
}
