/*
 * Maps server records in a single-table hierarchy, so subclasses share this table. Credentials are
 * loaded eagerly by matching each credential's name column to this server's serverUrl, and
 * getPassword returns the secret of the first SERVER-type credential. Deleting a server also
 * removes its clusters. Equality depends on the entity id and the persistent class, with Hibernate
 * proxies unwrapped first.
 */
package com.wellerix.migration.cma.master.commons.domain.servers;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@Getter
@Setter
@ToString
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Server {
    @Id
    protected Long id;
    /**
     * Besides holding the address, this value is the join key for credentials, so changing it
     * changes which credentials attach.
     */
    @Column(length = 2048)
    protected String serverUrl;
    protected String username;
    private String protocol;
    private String host;
    private int port;
    private String version;
    private String apiVersion;
    @Enumerated(EnumType.STRING)
    private ClusterTypeClassId clusterTypeClassId;
    @Deprecated(since = "3.4.0", forRemoval = true)
    private String type;

    /**
     * The join is read-only (insertable and updatable false), so credentials are never written
     * through this association.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "name", referencedColumnName = "serverUrl", insertable = false, updatable = false)
    protected Set<Credential> credentials;

    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(mappedBy = "server", cascade = CascadeType.REMOVE, orphanRemoval = true)
    private List<Cluster> clusters;

    @ToString.Exclude
    @JsonBackReference
    @OneToMany(mappedBy = "server")
    private List<ManagedCluster> managedClusters;

    @Transient
    public String getPassword() {
        // Returns null when credentials is null, empty, or holds no SERVER credential.
        return getCredential().map(Credential::getSecretKey).orElse(null);
    }

    /**
     * With several SERVER credentials, the one returned depends on the Set's iteration order.
     */
    private Optional<Credential> getCredential() {
        return Optional.ofNullable(credentials)
                .orElse(Collections.emptySet())
                .stream()
                .filter(credential -> credential.getType() == CredentialType.SERVER)
                .findFirst();
    }

    // Proxy-aware identity based on the entity id
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Proxies are unwrapped so that a lazy proxy and a loaded instance of the same row compare
        // as equal.
        Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
        Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        Server server = (Server) o;
        // An entity with no id equals only itself, so two unsaved servers are never equal.
        return getId() != null && Objects.equals(getId(), server.getId());
    }

    @Override
    public final int hashCode() {
        // The hash comes from the class alone, so it does not change when an id is assigned later,
        // which keeps hashed collections consistent across persist.
        return this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode() : getClass().hashCode();
    }
}
