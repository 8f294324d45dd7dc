/*
 * Persists one record of an action requested on a transition or transition step, with its creator
 * and creation time. The mapper builds these records from queue messages or raw ids, and the
 * repository reads them back by transition id.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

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
public class TransitionAction 
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private Long transitionId;

  private Long transitionStepId;

  @Enumerated(EnumType.STRING)
  private TransitionActionType action;

  private String creator;

  private LocalDateTime created;

  /**
   * The ids are written through transitionId and transitionStepId; these joins reuse the same
   * columns read-only. They are excluded from JSON and toString so that serialization or logging
   * does not trigger lazy loading.
   */
  @JsonIgnore
  @ToString.Exclude
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "transitionId", referencedColumnName = "id", updatable = false, insertable = false)
  private Transition transition;
  
  @JsonIgnore
  @ToString.Exclude
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "transitionStepId", referencedColumnName = "id", updatable = false, insertable = false)
  private TransitionStep transitionStep;

  @Override
  public boolean equals(Object o) 
  {
    if (this == o) 
    {
      return true;
    }
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) 
    {
      return false;
    }
    TransitionAction that = (TransitionAction) o;
    return id != null && Objects.equals(id, that.id);
  }

  /**
   * A constant per-class hash keeps a record in the same hash bucket before and after the identity
   * column assigns its id. Equality needs a non-null id, so an unsaved record equals only itself.
   */
  @Override
  public int hashCode() 
  {
    return getClass().hashCode();
  }

}
