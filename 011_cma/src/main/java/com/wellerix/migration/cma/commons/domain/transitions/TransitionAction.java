/*
 * Maps one recorded action, of a TransitionActionType, taken on a transition or one of its steps,
 * with who made it and when. Only the plain transitionId and transitionStepId columns are written;
 * the lazy transition and transitionStep links read those same columns read-only, so setting a
 * link without its id field does not save the reference.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;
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
@NoArgsConstructor
@AllArgsConstructor
public class TransitionAction {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long transitionId;
    private Long transitionStepId;
    /**
     * Stored by constant name, so renaming a TransitionActionType constant leaves older rows
     * unmappable.
     */
    @Enumerated(EnumType.STRING)
    private TransitionActionType action;
    private String creator;
    private LocalDateTime created;
    @JsonIgnore
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;
    @JsonIgnore
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep transitionStep;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Hibernate.getClass looks through lazy proxies, so a proxy and its loaded entity can
        // compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        TransitionAction that = (TransitionAction) o;
        // An unsaved action with a null id equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hash depends only on the class, not the id, so it stays the same when the database
        // assigns the id on insert.
        return getClass().hashCode();
    }
}
