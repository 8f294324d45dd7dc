/*
 * Maps one command of a transition step as a JPA entity keyed by the pair of step id and command
 * id, declared through TransitionCommandPK. The scalar id columns are what get written, and the
 * lazy step and transition links reuse those same columns read-only. Executions hang off the
 * command and are cascaded with it, while equality and hashing follow the composite key.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(TransitionCommandPK.class)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Setter
@Getter
public class TransitionCommand {
  /**
   * Names and types of both id fields must match those in TransitionCommandPK for the IdClass
   * mapping to work.
   */
  @Id
  private Long transitionStepId;
  @Id
  private Long commandId;
  private Long transitionId;
  @Column(length = 2048)
  private String command;
  @Column(length = 2048)
  private String commandTemplate;

  @ToString.Exclude
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn (name="transitionStepId", referencedColumnName="id",
      updatable = false, insertable = false)
  private TransitionStep transitionStep;

  @ToString.Exclude
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn (name="transitionId", referencedColumnName="id",
      updatable = false, insertable = false)
  private Transition transition;

  /**
   * The execution-pointer row owns the foreign key, and every operation on this command cascades
   * to it.
   */
  @OneToOne(mappedBy = "transitionCommand", cascade = CascadeType.ALL)
  private LastTransitionCommandExecution lastTransitionCommandExecution;

  @ToString.Exclude
  @OneToMany(mappedBy = "transitionCommand", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
  private List<TransitionCommandExecution> commandExecutions;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Hibernate.getClass unwraps lazy proxies, so a proxy and its loaded entity compare as the
    // same class.
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
      return false;
    TransitionCommand that = (TransitionCommand)o;
    // Unsaved commands with null key parts only equal themselves by reference.
    return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId)
        && commandId != null && Objects.equals(commandId, that.commandId);
  }

  @Override
  public int hashCode() {
    // Both key parts should be set before the command goes into a hash-based collection, since
    // changing them changes this hash.
    return Objects.hash(transitionStepId, commandId);
  }
}
