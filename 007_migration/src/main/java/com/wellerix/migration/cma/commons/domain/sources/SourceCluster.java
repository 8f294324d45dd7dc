/*
 * Persists one cluster found on a source server, keyed by the pair of server id and cluster id,
 * and holds its hosts, services, target clusters and version strings. The link to the server
 * reuses the sourceServerId key column. Equality follows the composite key, so entities compare
 * correctly across Hibernate proxies.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@IdClass(SourceClusterPK.class)
public class SourceCluster {
    
    @Id
    private Long sourceServerId;
    
    @Id
    private String clusterId;

    /**
     * The join column is also part of the key, so it is read-only here: the stored server id comes
     * from sourceServerId, and setting sourceServer alone does not change it.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "sourceServerId", updatable = false, insertable = false)
    private SourceServer sourceServer;

    /**
     * Hosts load together with the cluster, while services and target clusters load when first
     * used; all three lists cascade every operation to their children.
     */
    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "sourceCluster", fetch = FetchType.EAGER)
    private List<SourceClusterHost> hosts;

    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "sourceCluster")
    private List<SourceService> services;

    private String sourceVersion;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "sourceCluster")
    private List<TargetCluster> targetClusters;

    private String currentVersion;

    private String runtimeVersion;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and the loaded entity with the same
        // key are equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        SourceCluster that = (SourceCluster) o;
        // An instance without both key fields set is equal only to itself.
        return sourceServerId != null && Objects.equals(sourceServerId, that.getSourceServerId())
                && clusterId != null && Objects.equals(clusterId, that.getClusterId());
    }

    @Override
    public int hashCode() {
        // The hash changes when a key field is assigned, so set both keys before placing the
        // entity in a hash-based collection.
        return Objects.hash(sourceServerId, clusterId);
    }
}
