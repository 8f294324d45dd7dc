/*
 * Points each transition command, identified by transitionStepId and commandId, at its most recent
 * execution through lastCommandExecutionId. The three id fields are the only written columns; the
 * transitionCommand and commandExecution associations are read-only views over them. Equality and
 * hashing use only the two key fields.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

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
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * LastTransitionCommandExecution - references the last {@link TransitionCommandExecution} of a {@link TransitionCommand}.
 */
@Entity
@IdClass(TransitionCommandPK.class)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString
public class LastTransitionCommandExecution {

    @Id
    private Long transitionStepId;
    @Id
    private Long commandId;

    private Long lastCommandExecutionId;

    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId", insertable = false, updatable = false),
            @JoinColumn(name = "commandId", referencedColumnName = "commandId", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;

    /**
     * Persisting or removing this row cascades to the execution, but the link is stored only from
     * lastCommandExecutionId, so that field must hold the execution's id.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "lastCommandExecutionId", referencedColumnName = "id",  insertable = false, updatable = false)
    private TransitionCommandExecution commandExecution;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazily loaded proxy can equal its loaded
        // instance.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        LastTransitionCommandExecution that = (LastTransitionCommandExecution) o;
        // A row whose key is not yet set equals only itself.
        return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId) &&
                commandId != null && Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionStepId, commandId);
    }
}
