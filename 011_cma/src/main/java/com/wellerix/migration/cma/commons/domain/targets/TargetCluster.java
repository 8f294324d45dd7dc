/*
 * Maps a cluster on a target server, keyed by server id and cluster id, with runtime details, the
 * source cluster it pairs with, and its hosts, user settings, services and endpoints. Hosts,
 * services and endpoints are saved and removed with the cluster. The server, source cluster and
 * user settings links are read-only, because their join columns reuse fields the entity writes
 * itself. Two derived getters build a Spark version set and a key object from these fields, and
 * equality follows the key alone.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TargetClusterPK.class)
public class TargetCluster {
    @Id
    private Long targetServerId;
    @Id
    private String clusterId;
    /**
     * Together with sourceClusterId, these plain columns write the source cluster link below, so
     * set them, not sourceCluster, to change the pairing.
     */
    private Long sourceServerId;
    private String sourceClusterId;
    private String clouderaRuntimeVersion;
    private String clouderaRuntimeFullVersion;
    private String environmentName;
    private String displayName;
    private String clusterPlatform;
    private String clusterStatus;
    private String clusterManagerLink;
    private Long clusterCreationDateTime;

    /**
     * Read-only view of the server named by targetServerId; setting only this field changes
     * nothing in the database.
     */
    @ManyToOne
    @JoinColumn(name = "targetServerId", insertable = false, updatable = false)
    private TargetServer targetServer;

    /**
     * Each host needs its targetCluster set to this cluster, because that field holds the link,
     * and eager fetching loads the hosts with every cluster.
     */
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JsonManagedReference
    @ToString.Exclude
    private Set<TargetClusterHost> hosts;

    /**
     * The user settings are owned by the target (server and cluster id), so this side only reads
     * them.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    @JsonIgnore
    @ToString.Exclude
    private Set<TargetUserSetting> userSettings;

    @ManyToOne
    @JoinColumns({
            // sourceClusterId joins to the source cluster's clusterId column, not to a column with
            // the same name.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private SourceCluster sourceCluster;

    /**
     * The services the cluster manager reports; saved and removed with the cluster.
     */
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, orphanRemoval = true)
    @LazyCollection(LazyCollectionOption.FALSE)
    @JsonManagedReference
    @ToString.Exclude
    private List<TargetService> services;

    /**
     * The endpoints of the cluster; saved and removed with the cluster.
     */
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, orphanRemoval = true)
    @LazyCollection(LazyCollectionOption.FALSE)
    @JsonIgnore
    @ToString.Exclude
    private List<TargetClusterEndpoint> targetClusterEndpoints;

    /**
     * The Spark versions the cluster runs, told by its Spark services.
     */
    @Transient
    public Set<SparkVersionType> getTargetSparkVersions() {
        // A null services list gives an empty set, service types SparkVersionType does not support
        // are dropped, and types that map to the same version become one entry.
        return Optional.ofNullable(services).orElse(Collections.emptyList()).stream()
                .map(TargetService::getServiceType)
                .filter(SparkVersionType::isSupportedSparkServiceType)
                .map(SparkVersionType::getByServiceType)
                .collect(Collectors.toSet());
    }

    @Transient
    public TargetClusterPK getTargetClusterPK() {
        // Builds a new key from the current ids each time, so it reflects later changes to them.
        return TargetClusterPK.builder()
                .targetServerId(this.targetServerId)
                .clusterId(this.clusterId)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetCluster that = (TargetCluster) o;
        // As in TargetClusterPK, a cluster missing either id equals only itself.
        return this.targetServerId != null && Objects.equals(this.targetServerId, that.targetServerId)
                && this.clusterId != null && Objects.equals(this.clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        // Hashes only the key fields, so the eagerly loaded hosts and services never enter the
        // hash.
        return Objects.hash(this.targetServerId, this.clusterId);
    }
}
