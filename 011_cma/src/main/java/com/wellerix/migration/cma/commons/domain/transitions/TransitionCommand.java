/*
 * Maps one command of a transition step, keyed jointly by step id and command id through
 * TransitionCommandPK, with its rendered command and template of up to 2048 characters each. The
 * id columns are written directly, while the lazy step and transition links read them read-only.
 * The last execution and the execution history are both mapped from the child side's
 * transitionCommand field and cascade every operation, so they are saved and removed along with
 * the command.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;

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
public class TransitionCommand {

    @Id
    private Long transitionStepId;
    @Id
    private Long commandId;
    private Long transitionId;
    @Column(length = 2048)
    private String command;
    @Column(length = 2048)
    private String commandTemplate;
    @JsonManagedReference
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep transitionStep;
    @JsonManagedReference
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * Skips the execution's back-reference when serialising, so command and last execution do not
     * recurse into each other.
     */
    @JsonIgnoreProperties("transitionCommand")
    @OneToOne(mappedBy = "transitionCommand", cascade = CascadeType.ALL)
    private LastTransitionCommandExecution lastTransitionCommandExecution;

    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionCommand", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TransitionCommandExecution> commandExecutions;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        TransitionCommand that = (TransitionCommand) o;
        // Both key parts must be non-null; a command missing either equals only itself.
        return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId)
            && commandId != null && Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        // Hashes the two key parts, so changing them while the entity sits in a hash set makes it
        // unfindable there.
        return Objects.hash(transitionStepId, commandId);
    }

    @Transient
    public TransitionCommandPK getId() {
        return new TransitionCommandPK(transitionStepId, commandId);
    }
}
