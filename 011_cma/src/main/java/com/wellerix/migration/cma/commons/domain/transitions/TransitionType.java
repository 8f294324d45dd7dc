/*
 * Persists a transition type keyed by an enum constant stored by name, with display fields and a
 * plugin reference. The two definition lists are the inverse side of the subclasses'
 * transitionType joins, so they are read from definition rows, and only transitionPluginId writes
 * the plugin column.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * toString skips both lists because each definition prints its TransitionType, which would print
 * the lists again without end.
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString(exclude = {"sourceClusterDefinitions", "targetClusterDefinitions"})
public class TransitionType {

    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes id;
    private String name;
    @Column(columnDefinition = "TEXT")
    private String description;
    private String bgColor;
    private String fontColor;
    private String svgIcon;
    private String transitionPluginId;

    @Singular
    @OneToMany(mappedBy = "transitionType")
    private List<TransitionTypeSourceClusterDefinition> sourceClusterDefinitions;
    @Singular
    @OneToMany(mappedBy = "transitionType")
    private List<TransitionTypeTargetClusterDefinition> targetClusterDefinitions;

    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionType that = (TransitionType) o;
        // An unsaved instance with a null id equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Constant per class, so the hash does not change when the id is assigned after the entity
        // has entered a hashed set.
        return getClass().hashCode();
    }
}
