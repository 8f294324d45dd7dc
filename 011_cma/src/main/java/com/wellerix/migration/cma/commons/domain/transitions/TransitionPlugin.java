/*
 * JPA entity for a transition plugin: its directories, package, plugin type and stored definition
 * paths, plus read-only inverse lists of its transition types and its source and target clusters.
 * Identity follows the database id, and Hibernate proxies are treated as their real class.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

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

@Setter
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class TransitionPlugin {
    @Id
    private String id;
    private String name;
    private String scriptDir;
    private String dataDir;
    private String confDir;
    private String pluginPackage;
    private PluginType pluginType;
    /**
     * Stored as TEXT so the paths string is not held to the default 255-character column length.
     */
    @Column(columnDefinition = "TEXT")
    private String transitionDefinitionPaths;
    // The @OneToMany annotations set up the inverse side of bidirectional relationships
    // owned by the transitionPlugin field of each child entity
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionType> transitionTypes;
    /**
     * Excluded from toString because each source cluster's own toString prints its
     * transitionPlugin, which would print these lists again without end.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginSourceCluster> sourceClusters;
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginTargetCluster> targetClusters;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded instance of the same
        // row can compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPlugin that = (TransitionPlugin) o;
        // A plugin without an id equals only itself, so two unsaved instances never match.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Kept constant per class so the hash does not change when the id is assigned on save.
        return getClass().hashCode();
    }
}
