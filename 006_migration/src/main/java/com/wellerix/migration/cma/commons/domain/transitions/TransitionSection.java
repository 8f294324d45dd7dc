/*
 * Maps one named section of a transition, keyed by the transition id plus a section enum stored by
 * name, and lists the steps that point back to it. TransitionSectionPK mirrors the two key fields
 * through @IdClass, and getId rebuilds that key object on demand without it being persisted.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.Hibernate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
@IdClass(TransitionSectionPK.class)
public class TransitionSection {

    @Id
    private Long transitionId;

    @Id
    @Enumerated(EnumType.STRING)
    private TransitionSections sectionId;

    private String name;

    /**
     * Left out of toString so printing a section does not load its step collection.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionSection")
    private List<TransitionStep> steps;

    /**
     * Read-only over the transitionId key column; change the link by setting transitionId, since a
     * value set only here is not written.
     */
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    // Identity is the composite key only; unset keys never compare equal
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            TransitionSection that = (TransitionSection) o;
            return transitionId != null && Objects.equals(transitionId, that.transitionId) && sectionId != null
                    && Objects.equals(sectionId, that.sectionId);
        }
        return false;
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
