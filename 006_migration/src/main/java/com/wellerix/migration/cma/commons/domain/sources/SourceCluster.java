/*
 * JPA entity for a cluster, keyed by server id and cluster id through SourceClusterPK. It links up
 * to its SourceServer and down to hosts, services and target clusters, and every persistence
 * operation on the cluster cascades to those three lists. Equality and hashing use only the two
 * key fields, and getSourceClusterPK rebuilds the key object from them.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * Source cluster
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@IdClass(SourceClusterPK.class)
public class SourceCluster {

    @Id
    private Long sourceServerId;

    @Id
    private String clusterId;

    /**
     * The join column is the sourceServerId key column itself, marked non-insertable and
     * non-updatable, so moving a cluster to another server means setting sourceServerId.
     * JsonBackReference leaves this field out of JSON, which breaks the server-cluster cycle.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "sourceServerId", insertable = false, updatable = false)
    private SourceServer sourceServer;

    /**
     * Left out of toString so that printing a cluster does not walk into each host.
     */
    @ToString.Exclude
    @JsonManagedReference
    @OneToMany( mappedBy = "sourceCluster", cascade = CascadeType.ALL )
    private List<SourceClusterHost> hosts;

    @ToString.Exclude
    @JsonManagedReference
    @OneToMany( mappedBy = "sourceCluster", cascade = CascadeType.ALL )
    private List<SourceService> services;

    /**
     * Version of the source
     */
    private String sourceVersion;

    /**
     * Associated target clusters
     */
    @OneToMany( mappedBy = "sourceCluster", cascade = CascadeType.ALL )
    private List<TargetCluster> targetClusters;

    /**
     * The version this cluster is now on
     */
    private String currentVersion;

    /**
     * Runtime version
     */
    private String runtimeVersion;

    /**
     * Whether or not cluster is kerberized
     */
    private Boolean kerberized;


    /**
     * Ensure equality behavior using ID where available
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded instance are compared
        // by their real class.
        if ( o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        SourceCluster that = (SourceCluster) o;

        // Clusters with a null key part are equal only to themselves, so two unsaved clusters
        // never match.
        return this.sourceServerId != null &&
                Objects.equals(this.sourceServerId, that.getSourceServerId()) &&
                this.clusterId != null && Objects.equals(this.clusterId, that.getClusterId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceServerId, clusterId);
    }

    @Transient
    public SourceClusterPK getSourceClusterPK() {
        return SourceClusterPK.builder().sourceServerId(this.sourceServerId).clusterId(clusterId).build();
    }
}
