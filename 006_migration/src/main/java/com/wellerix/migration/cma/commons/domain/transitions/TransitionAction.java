/*
 * Records one action of a TransitionActionType taken on a transition, optionally tied to one of
 * its steps, along with its creator and creation time. Equality is based on the id.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter
@Builder
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class TransitionAction {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * These ids are the values that get stored. The transition and transitionStep mappings reuse
     * the same columns read-only, so setting only the related object leaves the row's keys
     * unchanged.
     */
    private Long transitionId;
    private Long transitionStepId;
    @Enumerated(EnumType.STRING)
    private TransitionActionType action;
    private String creator;
    private LocalDateTime created;

    //<editor-fold desc="Mappings">
    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "transitionStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep transitionStep;
    //</editor-fold>

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass resolves a lazy proxy to its entity class, so a proxy and a loaded
        // instance of the same row compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionAction that = (TransitionAction) o;
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // A per-class constant keeps the hash stable when the generated id is assigned on insert.
        return getClass().hashCode();
    }
}
