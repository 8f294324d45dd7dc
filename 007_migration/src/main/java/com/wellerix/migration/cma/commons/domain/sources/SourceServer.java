/*
 * Stores a source server's connection details and acts as the RestServer that the clients call;
 * getServerUrl comes from the Lombok getter on serverUrl. Deleting a server cascades the removal
 * to its clusters and target servers, but saving one does not cascade.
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
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
public class SourceServer implements RestServer {

    /**
     * The database generates this value on insert, so it is null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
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

    @ToString.Exclude
    @JsonManagedReference
    @OneToMany(cascade = CascadeType.REMOVE, mappedBy = "sourceServer")
    List<SourceCluster> clusters;

    /**
     * As a back reference, this list is left out when Jackson serializes the server.
     */
    @ToString.Exclude
    @JsonBackReference
    @OneToMany(cascade = CascadeType.REMOVE, mappedBy = "sourceServer")
    private List<TargetServer> targetServers;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
            return false;
        SourceServer that = (SourceServer) o;
        // Two unsaved servers with null ids are equal only when they are the same object.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Every instance of the class has the same hash, so the hash stays stable when the id is
        // assigned on save; equals still tells servers apart.
        return getClass().hashCode();
    }
}
