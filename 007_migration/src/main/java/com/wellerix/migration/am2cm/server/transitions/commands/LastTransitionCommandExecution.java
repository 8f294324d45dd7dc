/*
 * JPA entity keyed by (transitionStepId, commandId) that points a transition command to its most
 * recent execution row; only the plain id columns are written, while both relations are read-only
 * views over those same columns.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.hibernate.Hibernate;

@Entity
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@IdClass(TransitionCommandPK.class)
public class LastTransitionCommandExecution {
    @Id
    private Long transitionStepId;
    @Id
    private Long commandId;
    /**
     * The one column that names the execution; the commandExecution relation reads it but never
     * writes it.
     */
    private Long lastCommandExecutionId;

    @OneToOne
    @JoinColumns({
            // Not insertable or updatable because the two @Id fields already own these columns.
            @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId", insertable = false, updatable = false),
            @JoinColumn(name = "commandId", referencedColumnName = "commandId", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;

    /**
     * Cascade ALL passes persist, merge and remove on this row on to the linked execution entity.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "lastCommandExecutionId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionCommandExecution commandExecution;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        LastTransitionCommandExecution that = (LastTransitionCommandExecution) o;
        // Rows with null ids equal only themselves; Hibernate.getClass unwraps proxies, so a proxy
        // equals its loaded instance.
        return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId) &&
                commandId != null && Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        // The hash uses the ids only, which keeps it in line with equals and never reads the
        // relations.
        return Objects.hash(transitionStepId, commandId);
    }
}
