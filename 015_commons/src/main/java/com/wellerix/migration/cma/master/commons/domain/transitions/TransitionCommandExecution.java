/*
 * Records one run of a transition command, linked to it through transitionStepId and commandId.
 * Equality compares the inherited id, while the hash depends only on the class.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@Entity
@SuperBuilder
@Data
@ToString
@NoArgsConstructor
public class TransitionCommandExecution extends CommandExecution {
    /**
     * The transition step id of the command this execution belongs to
     */
    private Long transitionStepId;

    /**
     * The command id of the command this execution belongs to
     */
    private Long commandId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Both join columns reuse existing fields without writing them, so the command link is set
        // through transitionStepId and commandId, not through transitionCommand.
        @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId", insertable = false, updatable = false),
        @JoinColumn(name = "commandId", referencedColumnName = "commandId", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;

    /**
     * Cascade REMOVE deletes the latest-execution record pointing here when this execution is
     * removed.
     */
    @OneToOne(mappedBy = "transitionCommandExecution", cascade = CascadeType.REMOVE)
    private LastTransitionCommandExecution lastTransitionCommandExecution;

    @Override
    public int hashCode() {
        // A per-class constant keeps the hash unchanged when the id is assigned on persist, so a
        // set filled before saving still finds the instance.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        // A null id gives false, so two unsaved executions are equal only when they are the same
        // instance.
        TransitionCommandExecution that = (TransitionCommandExecution) o;
        return id != null && Objects.equals(id, that.id);
    }
}
