/*
 * Persists one execution action on a transition or one of its steps, together with its creator and
 * creation time. The scalar transitionId and transitionStepId fields own the foreign key columns.
 * The lazy transition and transitionStep associations only read those columns and are kept out of
 * toString and JSON output. Equality rests on the database-generated id.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class TransitionAction {

  /**
   * The database identity column fills this on insert, so it stays null until the row is saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private Long transitionId;

  private Long transitionStepId;

  @Enumerated(EnumType.STRING)
  private ExecutionActionType action;

  private String creator;

  private LocalDateTime created;

  /**
   * JsonIgnore keeps Jackson from serializing this lazy link, which would otherwise load the
   * transition.
   */
  @ToString.Exclude
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
  private Transition transition;

  @ToString.Exclude
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
  private TransitionStep transitionStep;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
    TransitionAction that = (TransitionAction) o;
    // An unsaved action with a null id equals only itself.
    return id != null && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    // The hash ignores the id, so it stays the same when the id is assigned on save, and the
    // entity stays findable in hash-based sets.
    return getClass().hashCode();
  }
}
