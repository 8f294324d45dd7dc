/*
 * Stores one command text for a transition step under a composite key of step id and command id.
 * References to the step and to the transition are lazy and read-only; they are written only
 * through the scalar id columns. The entity owns its latest execution record and its execution
 * history, and all entity operations cascade to both.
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

@Builder
@Setter
@Getter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TransitionCommandPK.class)
public class TransitionCommand {

    /**
     * Neither key part is generated, so both must be set before persisting.
     */
    @Id
    private Long transitionStepId;
    @Id
    private Long commandId;

    /**
     * This is the writable column; the transition field below only reads it.
     */
    private Long transitionId;
    @Column(length = 2048)
    private String command;

    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep transitionStep;

    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * The execution side owns the foreign key; saving or deleting this command cascades to it.
     */
    @OneToOne(mappedBy = "transitionCommand", cascade = CascadeType.ALL)
    private LastTransitionCommandExecution lastTransitionCommandExecution;


    @ToString.Exclude
    @OneToMany(mappedBy = "transitionCommand", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TransitionCommandExecution> commandExecutions;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionCommand that = (TransitionCommand) o;
        // Two commands are equal only when both key parts are non-null and match.
        return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId) &&
                commandId != null && Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        // The hash comes from the key, so set both key fields before adding the command to a
        // hash-based collection.
        return Objects.hash(transitionStepId, commandId);
    }

}
