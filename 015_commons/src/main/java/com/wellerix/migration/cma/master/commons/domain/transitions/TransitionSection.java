/*
 * JPA entity for one section of a transition, keyed by the pair of transition id and section kind
 * through TransitionSectionPK. It deletes its steps along with itself and reads its parent
 * transition through the same transitionId column.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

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
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(TransitionSectionPK.class)
public class TransitionSection {
    @Id
    private Long transitionId;

    @Id
    @Enumerated(EnumType.STRING)
    private TransitionSections sectionId;

    private String name;

    @ToString.Exclude
    @OneToMany(mappedBy = "transitionSection", cascade = CascadeType.REMOVE)
    private List<TransitionStep> steps;

    /**
     * The join reuses the transitionId key column with insert and update turned off, so change the
     * parent by setting transitionId.
     */
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass looks through lazy proxies, so a proxy and a loaded instance of the
        // same row compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionSection that = (TransitionSection) o;
        // When either key part is null, the section equals only itself.
        return transitionId != null && Objects.equals(transitionId, that.transitionId) &&
                sectionId != null && Objects.equals(sectionId, that.sectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, sectionId );
    }

    @Transient
    public TransitionSectionPK getId() {
        // Builds a new key object from the two id fields on each call.
        return TransitionSectionPK.builder().transitionId(transitionId).sectionId(sectionId).build();
    }
}
