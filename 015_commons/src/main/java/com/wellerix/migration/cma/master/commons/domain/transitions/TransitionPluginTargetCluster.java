/*
 * A JPA entity for a target cluster, keyed by cluster type, runtime version and transition plugin
 * id through TransitionPluginTargetClusterPK. It holds version strings, a repository URL and a
 * default flag. It has read-only links to ClusterType and TransitionPlugin whose join columns
 * reuse key columns. Its minSourceRuntimeVersions list is owned by
 * TransitionPluginTargetClusterSourceRuntime, and persist, merge and detach cascade to those rows.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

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

/**
 * A target cluster (considered at the moment for a specific transition).
 */
@Entity
@IdClass(TransitionPluginTargetClusterPK.class)
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class TransitionPluginTargetCluster {
    @Id
    @Enumerated(EnumType.STRING)
    private ClusterTypeId type;
    @Id
    private String runtimeVersion;
    @Id
    private String transitionPluginId;
    private String runtimeName;
    private String repoUrl;
    private String fullVersion;
    private String gplVersion;
    private String serverVersion;
    private boolean isDefault;
    /**
     * The column is already written by the type key field, so it is read-only here; setting
     * clusterType never changes the stored type.
     */
    @ManyToOne
    @JoinColumn(name = "type", referencedColumnName = "type", 
        insertable = false, updatable = false)
    private ClusterType clusterType;
    /**
     * Excluded from toString because each child's Lombok toString prints its parent, which would
     * recurse without end.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPluginTargetCluster", cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.DETACH })
    private List<TransitionPluginTargetClusterSourceRuntime> minSourceRuntimeVersions;
    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", 
        insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and its loaded entity compare equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPluginTargetCluster that = (TransitionPluginTargetCluster) o;
        // transitionPluginId is ignored, so rows differing only in plugin id are equal. A null
        // type or runtimeVersion makes an object equal only to itself.
        return type != null && 
            Objects.equals(type, that.type) &&
            runtimeVersion != null &&
            Objects.equals(runtimeVersion, that.runtimeVersion);
    }
    
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects share a hash.
        return Objects.hash(type, runtimeVersion);
    }

    @Transient
    public String getClusterManagerRepoBaseUrl() {
        // Returns null when either the cluster type or its server is missing.
        if (clusterType != null && clusterType.getServer() != null) {
            return clusterType.getServer().getRepoBaseUrl();
        }
        return null;
    }
}
