/*
 * Persists a transition plugin: its string id and name, its script, data and configuration
 * directories, its plugin type and a TEXT column of transition definition paths. Transition types
 * and source and target clusters point back to it through their transitionPlugin field, which owns
 * each of those relations.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@Entity
public class TransitionPlugin {

    @Id
    @Getter
    @Setter
    @ToString.Include
    private String id;

    @Getter
    @Setter
    @ToString.Include
    private String name;

    @Getter
    @Setter
    @ToString.Include
    private String scriptDir;

    @Getter
    @Setter
    @ToString.Include
    private String dataDir;

    @Getter
    @Setter
    @ToString.Include
    private String confDir;

    /**
     * The Java name differs from the stored one, because this value is read from and written to
     * the plugin_package column.
     */
    @Getter
    @Setter
    @ToString.Include
    @Column(name = "plugin_package")
    private String pluginAnnotation;

    @Getter
    @Setter
    @ToString.Include
    private PluginType pluginType;

    @Getter
    @Setter
    @ToString.Include
    @Column(columnDefinition = "TEXT")
    private String transitionDefinitionPaths;

    @Getter
    @Setter
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionType> transitionTypes;

    @Getter
    @Setter
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginSourceCluster> sourceClusters;

    @Getter
    @Setter
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginTargetCluster> targetClusters;


    /**
     * Equality rests on id alone. Hibernate.getClass compares the underlying entity class, so a
     * lazy proxy can match its loaded instance. An instance with a null id equals only itself, and
     * two plugins with id "p1" match even if their names differ.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPlugin that = (TransitionPlugin) o;
        return id != null && Objects.equals(id, that.id);
    }

    /**
     * Returns the same hash for every instance, so the value stays fixed when an id is assigned
     * after the object is already in a hash set.
     */
    public int hashCode() {
        return getClass().hashCode();
    }
}
