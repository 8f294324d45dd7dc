/*
 * Source-side server entity, stored under discriminator value source in the Server hierarchy,
 * holding connection details and links to credentials, clusters and sources. Clusters are owned:
 * deleting the server cascades removal to them, and dropping one from the list deletes it.
 * Identity follows the database id so proxies and loaded instances compare consistently.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.Server;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.Hibernate;

@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@DiscriminatorValue("source")
public class SourceServer extends Server {

    private String protocol;
    private String host;
    private int port;
    private String version;

    /**
     * Read-only join matching Credential.name against this server's serverUrl; loaded eagerly with
     * every server.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "name", referencedColumnName = "serverUrl", insertable = false, updatable = false)
    private Set<Credential> credentials;

    @Enumerated(EnumType.STRING)
    private SourceTypeClassId sourceTypeClassId;
    
    /**
     * Forward side for Jackson, serialized normally; excluded from toString.
     */
    @JsonManagedReference
    @ToString.Exclude
    @OneToMany(mappedBy = "sourceServer", 
            orphanRemoval = true,
            cascade = CascadeType.REMOVE)
    List<SourceCluster> clusters;

    /**
     * As a JSON back reference this list is omitted when serializing the server.
     */
    @JsonBackReference
    @ToString.Exclude
    @OneToMany(mappedBy = "sourceServer")
    private List<Source> sources;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        SourceServer that = (SourceServer) o;
        // Unsaved entities with a null id equal only themselves; Hibernate.getClass unwraps
        // proxies so a proxy and its entity compare by id.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Constant per class so the hash stays stable when the id is assigned on persist.
        return getClass().hashCode();
    }
}
