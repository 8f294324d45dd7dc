/*
 * Persists a source server's connection and SSH settings as a JPA entity and exposes them through
 * RestServer. Its clusters and target servers are inverse sides of relations owned by each child's
 * sourceServer field, and deleting the server cascades the removal to both lists.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

/**
 * A Source server specification.
 */
@Entity
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SourceServer implements RestServer {

    /**
     * Assigned by the database on insert, so it is null on a new, unsaved instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String serverUrl;
    private String protocol;
    private String host;
    private int port;
    private String username;
    @ToString.Exclude
    private String password;
    private String sourceTypeId;
    private String version;
    private boolean configureSsh;
    @Lob @Type(type = "org.hibernate.type.TextType")
    private String sshKey;
    private String sshUser;
    private int sshPort;
    private boolean autoConfigureSsh;
    /**
     * Written out in JSON as a managed reference, while targetServers below is a back reference
     * and is left out of serialization.
     */
    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(mappedBy = "sourceServer", cascade = CascadeType.REMOVE)
    List<SourceCluster> clusters;
    @ToString.Exclude
    @JsonBackReference
    @OneToMany(mappedBy = "sourceServer", cascade = CascadeType.REMOVE)
    private List<TargetServer> targetServers;

    // Compares by id, resolving Hibernate proxies to their entity class
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            SourceServer that = (SourceServer) o;
            // An unsaved instance with a null id is equal only to itself.
            return id != null && Objects.equals(id, that.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the class, so the hash stays the same when the id is assigned at persist time,
        // and a hashed collection holding the entity still finds it.
        return getClass().hashCode();
    }
}
