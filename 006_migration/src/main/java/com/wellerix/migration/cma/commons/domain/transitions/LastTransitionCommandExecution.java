/*
 * A JPA entity that records, for each pair of transition step id and command id, the id of that
 * command's latest execution, with TransitionCommandPK as its id class. Both associations reuse
 * columns that the entity's scalar fields already write, so they are marked read-only, and
 * equality rests only on the key.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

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
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@IdClass(TransitionCommandPK.class)
public class LastTransitionCommandExecution{

    @Id
    private Long transitionStepId;

    @Id
    private Long commandId;

    /**
     * Only this field writes the execution link column, so to point at a different execution, set
     * this id; reassigning commandExecution alone will not change the stored link.
     */
    private Long lastCommandExecutionId;

    @OneToOne
    @JoinColumns({
            // Reuses the key columns to load the parent TransitionCommand; it is not writable
            // here, so it cannot conflict with the @Id fields.
            @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId",
                    insertable = false, updatable = false),
            @JoinColumn(name = "commandId", referencedColumnName = "commandId",
                    insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;

    /**
     * CascadeType.ALL passes persist, merge and remove on to the execution, even though the join
     * column is written only through lastCommandExecutionId.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "lastCommandExecutionId", referencedColumnName = "id",
            insertable = false, updatable = false)
    private TransitionCommandExecution commandExecution;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same
        // row compare by their real class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }
        LastTransitionCommandExecution that = (LastTransitionCommandExecution) o;
        // An instance with a null key part equals only itself, so two unsaved instances never
        // match.
        return  transitionStepId != null &&
                Objects.equals(transitionStepId, that.transitionStepId) &&
                commandId != null &&
                Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionStepId, commandId);
    }

}
