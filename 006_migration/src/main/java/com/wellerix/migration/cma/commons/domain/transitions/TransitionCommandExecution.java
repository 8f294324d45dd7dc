/*
 * Stores one run of a transition command, adding the owning command's composite key to the process
 * data held by CommandExecution, such as pid, exit code and output. The two scalar key fields
 * write the foreign key columns, and the transitionCommand link is a read-only view over them.
 * Identity is the generated id, with a class-constant hash so that entities stay findable in sets
 * before and after persisting.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@NoArgsConstructor
@Setter
@Getter
@ToString
public class TransitionCommandExecution extends CommandExecution {
  private Long transitionStepId;
  private Long commandId;

  @ToString.Exclude
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumns({
      // Each join column maps one part of TransitionCommand's composite key, matching that key's
      // column names one-to-one.
      @JoinColumn(name="transitionStepId", referencedColumnName="transitionStepId",
          insertable = false, updatable = false),
      @JoinColumn(name="commandId", referencedColumnName="commandId",
          insertable = false, updatable = false)
  })
  private TransitionCommand transitionCommand;

  /**
   * Deleting this execution also deletes the last-execution pointer that refers to it.
   */
  @OneToOne(mappedBy = "commandExecution", cascade = CascadeType.REMOVE)
  private LastTransitionCommandExecution lastTransitionCommandExecution;

  @Builder
  public TransitionCommandExecution(Long id, Long transitionStepId, Long commandId,
      TransitionCommand transitionCommand,
      LastTransitionCommandExecution lastTransitionCommandExecution, Long pid, Integer exitCode,
      String outputFile, String outputContent, String errorFile, String errorContent) {
    // Process fields and id are handed to the superclass; only the key and links are kept here.
    super(id, pid, exitCode, outputFile, outputContent, errorFile, errorContent);
    this.transitionStepId = transitionStepId;
    this.commandId = commandId;
    this.transitionCommand = transitionCommand;
    this.lastTransitionCommandExecution = lastTransitionCommandExecution;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
      return false;
    TransitionCommandExecution that = (TransitionCommandExecution)o;
    // Two executions without an id are equal only when they are the same instance.
    return id != null && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    // The constant hash does not move when the id is generated, at the cost of every instance of
    // this class sharing one bucket.
    return getClass().hashCode();
  }
}
