/*
 * Maps one execution of a transition command as a JPA entity extending CommandExecution. The
 * scalar step and command ids are written to the table, while transitionCommand reads those same
 * two columns back as a lazy, read-only link. Deleting an execution also deletes its
 * LastTransitionCommandExecution.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@Entity
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
public class TransitionCommandExecution extends CommandExecution {

    /**
     * These two fields write the column values; the join below reuses the same columns without
     * writing them.
     */
    private Long transitionStepId;
    private Long commandId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "transitionStepId",
                    referencedColumnName = "transitionStepId",
                    insertable = false,
                    updatable = false
            ),
            @JoinColumn(name = "commandId",
                    referencedColumnName = "commandId",
                    insertable = false,
                    updatable = false
            )
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;

    /**
     * The commandExecution side owns this relation, and the REMOVE cascade deletes the linked
     * record together with this one.
     */
    @OneToOne(mappedBy = "commandExecution", cascade = CascadeType.REMOVE)
    private LastTransitionCommandExecution lastTransitionCommandExecution;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        final TransitionCommandExecution that = (TransitionCommandExecution) o;
        // An unsaved entity with a null inherited id equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // A class-based constant keeps the hash the same before and after the id is set.
        return getClass().hashCode();
    }
}
