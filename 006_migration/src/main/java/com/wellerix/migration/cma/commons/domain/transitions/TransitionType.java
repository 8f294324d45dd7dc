/*
 * JPA entity for one transition kind, keyed by a TransitionTypes constant stored as its name
 * string, carrying display data (name, text description, colours, icon) and a plugin reference.
 * Its source and target cluster definition lists are the inverse side of each definition's
 * transitionType field. The plugin is only read through the transitionPluginId column. Equality is
 * by id, and the hash is per class, so it does not change when the id is assigned.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;
import lombok.ToString;

@Entity
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TransitionType {
    @Id
    @Enumerated(EnumType.STRING)
    private TransitionTypes id;
    private String name;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String description;
    private String bgColor;
    private String fontColor;
    private String svgIcon;

    /**
     * This column is the one written for the plugin link; setting transitionPlugin alone does not
     * change the stored reference, because that join is insertable = false and updatable = false.
     */
    private String transitionPluginId;
    @OneToMany(mappedBy = "transitionType")
    @Singular
    @ToString.Exclude
    private List<TransitionTypeSourceClusterDefinition> sourceClusterDefinitions;
    @OneToMany(mappedBy = "transitionType")
    @Singular
    @ToString.Exclude
    private List<TransitionTypeTargetClusterDefinition> targetClusterDefinitions;
    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionType that = (TransitionType) o;
        // A null id never matches, so two unsaved instances are equal only when they are the same
        // object.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
