/*
 * Maps one row for each transition step and command pair, holding the ids of a last command
 * execution and a last cluster command execution. The plain id fields own the stored columns. The
 * three associations read those same columns with insert and update turned off, so changing an
 * association object alone never changes the stored link. Equality and hashing follow the
 * composite key.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.OneToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder(toBuilder = true)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TransitionCommandPK.class)
public class LastTransitionCommandExecution {

  @Id
  private Long transitionStepId;

  @Id
  private Long commandId;

  /**
   * Set this id to change the linked execution, because the transitionCommandExecution association
   * below only reads the column.
   */
  private Long lastCommandExecutionId;

  private Long lastClusterCommandExecutionId;

  /**
   * Excluded from toString so that printing this row does not reach into the linked command.
   */
  @ToString.Exclude
  @OneToOne
  @JoinColumns({
      @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId", insertable = false, updatable = false),
      @JoinColumn(name = "commandId", referencedColumnName = "commandId", insertable = false, updatable = false)
  })
  private TransitionCommand transitionCommand;

  /**
   * Cascade ALL passes persist, merge and remove on this row on to the linked execution.
   */
  @OneToOne(cascade = CascadeType.ALL)
  @JoinColumn(name = "lastCommandExecutionId", referencedColumnName = "id", insertable = false, updatable = false)
  private TransitionCommandExecution transitionCommandExecution;

  @OneToOne(cascade = CascadeType.ALL)
  @JoinColumn(name = "lastClusterCommandExecutionId", referencedColumnName = "id", insertable = false, updatable = false)
  private ClusterCommandExecution clusterCommandExecution;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Hibernate.getClass resolves a lazy proxy to its entity class, so a proxy can equal a loaded
    // instance of the same row.
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
    LastTransitionCommandExecution that = (LastTransitionCommandExecution) o;
    // If either key part is null, two distinct instances are unequal, so a row with an unset key
    // equals only itself.
    return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId) && commandId != null && Objects.equals(commandId, that.commandId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(transitionStepId, commandId);
  }

}
