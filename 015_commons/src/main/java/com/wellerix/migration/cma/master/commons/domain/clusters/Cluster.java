/*
 * JPA entity for one cluster, identified by the pair of server id and cluster id, which also
 * serves as a Jackson-serialised view of it. Hosts, endpoints, service configs, services and
 * Kerberos principals are owned child collections whose persistence cascades from the cluster.
 * Equality and hashing use only the composite key, so instances work in sets before and after
 * Hibernate proxying. Two derived views read the loaded services and principals.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

// ID
@Entity
@IdClass(value = ClusterPK.class)
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class Cluster {

    /**
     * Both id fields together form the key and must match the fields of the id class; neither
     * alone identifies a cluster.
     */
    @Id
    protected Long serverId;
    @Id
    protected String clusterId;

    protected String clusterPlatform;
    protected String clusterStatus;
    protected String clusterManagerLink;

    /**
     * Stored as the enum constant's name, so renaming a constant breaks rows already saved.
     */
    @Enumerated(EnumType.STRING)
    protected ClusterTypeId clusterTypeId;
    private String sourceVersion;
    private String currentVersion;
    private String runtimeVersion;

    private Boolean kerberized;

    private String hiveWarehouseDir;
    /**
     * Kept out of toString so logging a cluster does not print the password.
     */
    @ToString.Exclude
    private String hiveMetastoreDatabasePassword;

    private String hbaseRootDir;
    private String hdfsNamespace;

    private String clouderaRuntimeVersion;
    private String clouderaRuntimeFullVersion;

    private String environmentName;
    private String displayName;

    private Long clusterCreationDateTime;

    // joins
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "serverId", insertable = false, updatable = false)
    private Server server;

    /**
     * Read-only join that reuses the clusterTypeId column; it is matched against the type column
     * of the cluster type table and is only changed by setting clusterTypeId.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "clusterTypeId", referencedColumnName = "type", insertable = false, updatable = false)
    private ClusterType clusterType;

    /**
     * Loaded eagerly and serialised as the forward side of the host back-reference; removing a
     * host from the set deletes its row.
     */
    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(mappedBy = "cluster", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private Set<ClusterHost> hosts;

    @ToString.Exclude
    @OneToMany(mappedBy = "cluster", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKeyColumn(name = "column_name")
    private List<ClusterEndpoint> clusterEndpoints;

    /**
     * Unlike hosts and services, this has no orphan removal, so dropping a config from the list
     * does not delete its row.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "cluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private List<ClusterServiceConfig> clusterServiceConfigs;

    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(mappedBy = "cluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private List<ClusterService> services;

    /**
     * Lazy, so it can only be read while the persistence session is open; the join table carries
     * both key columns of the cluster.
     */
    @ToString.Exclude
    @JsonIgnore
    @ManyToMany(fetch = FetchType.LAZY,
        cascade = CascadeType.ALL)
    @JoinTable(
        name = "cluster_kerberos_principal_cluster",
        joinColumns = {
            @JoinColumn(name = "cluster_id", referencedColumnName = "clusterId"),
            @JoinColumn(name = "server_id", referencedColumnName = "serverId")
        },
        inverseJoinColumns = @JoinColumn(name = "principal", referencedColumnName = "principal")
    )
    private Set<ClusterKerberosPrincipal> kerberosPrincipals;

    /**
     * Builds a new key object on every call rather than storing one.
     */
    @Transient
    public ClusterPK getClusterPK() {
        return ClusterPK.builder().serverId(serverId).clusterId(clusterId).build();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Unwraps Hibernate proxies on both sides so a proxy and a loaded entity of the same class
        // can compare equal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) {
            return false;
        }
        Cluster cluster = (Cluster) o;
        // A cluster with a null server id or cluster id equals only itself, which keeps unsaved
        // entities distinct.
        return getServerId() != null &&
            Objects.equals(getServerId(), cluster.getServerId()) && getClusterId() != null && Objects.equals(getClusterId(), cluster.getClusterId());
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so the hash does not change when lazy collections
        // load.
        return Objects.hash(serverId, clusterId);
    }

    @Transient
    public Set<SparkVersionType> getTargetSparkVersions() {
        // Requires services to be loaded and non-null; service types that are not supported Spark
        // types are dropped, and duplicate versions collapse in the set.
        return services.stream().map(ClusterService::getServiceType)
            .filter(SparkVersionType::isSupportedSparkServiceType)
            .map(SparkVersionType::getByServiceType)
            .collect(Collectors.toSet());
    }

    public List<String> getPrincipalsMatchingPrefix(String prefix) {

        // Requires principals to be loadable and the prefix to be non-null; for example, prefix
        // "hdfs/" keeps "hdfs/node1@EXAMPLE" but not "hive/node1@EXAMPLE". The returned list is
        // unmodifiable.
        return kerberosPrincipals.stream().map(ClusterKerberosPrincipal::getPrincipal)
                .filter(principalName -> principalName.startsWith(prefix)).toList();
    }
}
