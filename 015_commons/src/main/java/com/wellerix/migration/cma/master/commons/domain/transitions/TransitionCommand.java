/*
 * Maps one command of a transition step as a JPA entity keyed by the pair of step id and command
 * id, with TransitionCommandPK as the id class. The plain id fields carry the links, while the
 * step and transition associations read those same columns without writing them. Equality and
 * hashing rest on the two key fields.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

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
@IdClass(TransitionCommandPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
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

    private String commandTypeId;


    @JsonManagedReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private TransitionStep transitionStep;

    @JsonManagedReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private Transition transition;

    /**
     * Cascade ALL persists and removes the latest-execution record together with this command; the
     * owning side is the transitionCommand field on that record.
     */
    @JsonIgnoreProperties("transitionCommand")
    @OneToOne(mappedBy = "transitionCommand", cascade = CascadeType.ALL)
    private LastTransitionCommandExecution lastTransitionCommandExecution;

    @Deprecated
    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionCommand", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TransitionCommandExecution> commandExecutions;

    /**
     * Builds a new key from the two key fields on each call, so a command with null ids yields a
     * key holding nulls.
     */
    @Transient
    public TransitionCommandPK getId() {
        return new TransitionCommandPK(transitionStepId, commandId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TransitionCommand that = (TransitionCommand) o;
        // A null id on this side gives false, so two unsaved commands are equal only when they are
        // the same instance.
        return transitionStepId != null && Objects.equals(transitionStepId, that.transitionStepId)
            && commandId != null && Objects.equals(commandId, that.commandId);
    }

    @Override
    public int hashCode() {
        // The hash follows both key fields, so changing either id while the command sits in a hash
        // set hides it from lookup.
        return Objects.hash(transitionStepId, commandId);
    }
}
