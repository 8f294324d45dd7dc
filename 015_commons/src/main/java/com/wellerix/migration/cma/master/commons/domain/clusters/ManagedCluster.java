/*
 * Maps a cluster managed on one server to a single-table entity keyed by server id plus cluster
 * id, and supplies SSH connection data for it. The scalar id and type columns are the writable
 * state. The server, cluster and cluster-type associations reuse those columns read-only, so
 * relinking means changing serverId, clusterId or clusterTypeId. Credentials load eagerly by
 * matching their name column to viewId. The SshConfig getters read the first credential of the
 * type each one needs.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.ansible.SshConfig;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.settings.SshSettingType;
import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

/**
 * Subclasses built through SuperBuilder share this entity's single table, and the final equals and
 * hashCode keep one identity rule for all of them.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Entity
@IdClass(ManagedClusterPK.class)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class ManagedCluster implements SshConfig {

    @Id
    protected Long serverId;

    @Id
    protected String clusterId;
    private String name;
    private String viewId;
    private int sshPort;

    boolean autoConfigureSsh;

    @Enumerated(EnumType.STRING)
    private SshSettingType sshSettingType;
    @Enumerated(value= EnumType.STRING)
    protected ClusterTypeId clusterTypeId;
    /**
     * These associations are insertable and updatable false, so writes go only through the scalar
     * columns they share; setting the object alone does not change the stored link.
     */
    @ManyToOne
    @JoinColumn(name = "clusterTypeId", referencedColumnName = "type",  insertable = false, updatable = false)
    @JsonBackReference
    private ClusterType clusterType;
    @ManyToOne
    @JoinColumn(name = "serverId", referencedColumnName = "id",  insertable = false, updatable = false)
    @JsonBackReference
    private Server server;
    /**
     * The cluster is found by both key columns together, so it matches only when serverId and
     * clusterId both match.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "serverId", referencedColumnName = "serverId",insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId",insertable = false, updatable = false)
    })
    @JsonBackReference
    private Cluster cluster;

    /**
     * Deleting a managed cluster also removes its user settings; the collections are excluded from
     * toString so printing does not walk them.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "managedCluster", cascade = CascadeType.REMOVE)
    private List<ManagedClusterUserSetting> managedClusterUserSettings;

    @ToString.Exclude
    @OneToMany(mappedBy = "source")
    private List<Transition> sourceTransitions;

    @ToString.Exclude
    @OneToMany(mappedBy = "target")
    private List<Transition> targetTransitions;

    /**
     * Loaded whenever the cluster is loaded, since every SSH getter reads this set.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "name", referencedColumnName = "viewId",   insertable = false, updatable = false)
    private Set<Credential> credentials;

    /**
     * Builds a new key object from the current id fields on each call; it is not a stored column.
     */
    @Transient
    public ManagedClusterPK getManagedClusterId() {
        return com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK.builder().serverId(serverId).clusterId(clusterId).build();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Proxies are unwrapped to their persistent class so that a lazy proxy and a loaded
        // instance of the same row compare equal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        ManagedCluster that = (ManagedCluster) o;
        // Two distinct instances with null ids are never equal, even if both ids are null.
        return getServerId() != null &&
                Objects.equals(getServerId(), that.getServerId())
                && getClusterId() != null &&
                Objects.equals(getClusterId(), that.getClusterId());
    }

    /**
     * Hashes only the key fields, so the hash stays stable whether or not the other fields are
     * loaded.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(serverId, clusterId);
    }

    /**
     * Returns the secret key of the first SSH_KEY credential the set yields, or null when
     * credentials are null or none match.
     */
    @Override
    @Transient
    public String getSshKey(){
        return credentials != null ? credentials.stream()
                .filter((c) ->   CredentialType.SSH_KEY.equals(c.getType()))
                .findFirst()
                .map(Credential::getSecretKey)
                .orElse(null)
                : null;
    }

    /**
     * Uses the access key of that same SSH_KEY credential as the user name, so key and user come
     * from one credential type.
     */
    @Override
    @Transient
    public String getSshUser(){
        return credentials != null? credentials.stream()
                .filter((c) ->   CredentialType.SSH_KEY.equals(c.getType()))
                .findFirst()
                .map(Credential::getAccessKey)
                .orElse(null)
                : null;
    }

    /**
     * Reads the secret of a SUDO_PASSWORD credential, or null when there is none.
     */
    @Override
    @Transient
    public String getSudoPassword(){
        return credentials != null? credentials.stream()
                .filter((c) ->   CredentialType.SUDO_PASSWORD.equals(c.getType()))
                .findFirst()
                .map(Credential::getSecretKey)
                .orElse(null)
                : null;
    }

}
