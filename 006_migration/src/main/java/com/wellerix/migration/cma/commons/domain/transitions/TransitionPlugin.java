/*
 * Persists a transition plugin keyed by a string id, with its directories, package, plugin type
 * and a large text column of definition paths. Its transition types, source clusters and target
 * clusters are inverse lists, so the link is stored by each child's transitionPlugin field.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = {"transitionTypes", "sourceClusters", "targetClusters"})
@Builder
public class TransitionPlugin {

    @Id
    private String id;
    private String name;
    private String scriptDir;
    private String dataDir;
    private String confDir;
    private String pluginPackage;
    private PluginType pluginType;

    @Lob
    private String transitionDefinitionPaths;

    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionType> transitionTypes;

    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginSourceCluster> sourceClusters;

    @OneToMany(mappedBy = "transitionPlugin")
    private List<TransitionPluginTargetCluster> targetClusters;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies so a proxy matches its loaded entity, and an
        // unsaved plugin with a null id equals only itself.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TransitionPlugin that = (TransitionPlugin) o;
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Constant per class, so the hash stays the same when the id is assigned after the entity
        // is put in a hash set.
        return getClass().hashCode();
    }
}
