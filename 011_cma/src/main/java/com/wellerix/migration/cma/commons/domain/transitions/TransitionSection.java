/*
 * Maps one named section of a Transition, keyed by the transition's id plus a TransitionSections
 * value, together with its steps. Removing a section cascades the removal to its steps. The parent
 * transition is reached through a read-only join on transitionId, so that field alone decides the
 * stored link. getId packs both key fields into a TransitionSectionPK.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@IdClass(TransitionSectionPK.class)
public class TransitionSection {

    @Id
    private Long transitionId;

    /**
     * Stored by enum name. Because it is part of the key, a transition can hold each section
     * constant at most once.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TransitionSections sectionId;
    private String name;

    /**
     * Only REMOVE cascades, so new steps have to be persisted on their own.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionSection", cascade = CascadeType.REMOVE)
    private List<TransitionStep> steps;

    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * Compares only the key and unwraps proxies; an instance whose key is incomplete equals only
     * itself.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionSection that = (TransitionSection) o;
        return transitionId != null && Objects.equals(transitionId, that.transitionId) && sectionId != null && Objects.equals(sectionId, that.sectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, sectionId);
    }

    @Transient
    public TransitionSectionPK getId() {
        return TransitionSectionPK.builder().transitionId(transitionId).sectionId(sectionId).build();
    }

}
