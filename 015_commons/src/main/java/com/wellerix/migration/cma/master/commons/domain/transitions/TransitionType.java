/*
 * A JPA entity for one transition type, keyed by a TransitionTypes constant and carrying display
 * data. It links to its cluster definitions, which own the foreign key, and to a plugin looked up
 * through transitionPluginId.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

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
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter @Setter @ToString @AllArgsConstructor @NoArgsConstructor @Builder
@Entity
public class TransitionType {

    /**
     * The key is stored as the constant's name, so renaming a constant orphans existing rows.
     */
    @Id @Enumerated(EnumType.STRING)
    private TransitionTypes id;
    private String name;

    @Column(columnDefinition = "TEXT")
    private String description;
    private String bgColor;
    private String fontColor;
    private String svgIcon;
    /**
     * This column is written only through this string; the transitionPlugin association below is
     * read-only, so change the link here.
     */
    private String transitionPluginId;

    /**
     * Excluded because each definition's toString prints its transitionType, which would otherwise
     * recurse back into this list without end.
     */
    @ToString.Exclude
    @Singular @OneToMany(mappedBy = "transitionType")
    private List<TransitionTypeClusterDefinition> clusterDefinitions;

    @ManyToOne @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o)return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy compares equal to its loaded entity.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionType that = (TransitionType) o;
        // An unsaved entity with a null id equals only itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is the same for every instance, so it stays stable when the id is assigned
        // after the entity is put into a hash set.
        return getClass().hashCode();
    }

}
