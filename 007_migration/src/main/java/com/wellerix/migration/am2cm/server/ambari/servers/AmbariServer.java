/*
 * JPA entity for a registered Ambari server. It holds the full URL and its split protocol, host
 * and port, the credentials, and the transition type. It also owns the clusters and CM servers
 * that map back to it. Removing a server cascades removal to both child lists.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionType;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class AmbariServer {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String serverUrl;
    private String protocol;
    private String host;
    private String port;
    private String username;
    private String password;


    /**
     * Stored as the enum name rather than the ordinal, so reordering TransitionTypes constants
     * leaves saved rows valid.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes transitionTypeId;

    /**
     * Read-only view of the transitionTypeId column, since it is neither insertable nor updatable.
     * Writes go only through transitionTypeId, and Jackson omits this back reference.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "transitionTypeId", insertable = false, updatable = false)
    private TransitionType transitionType;

    @JsonManagedReference
    @OneToMany(mappedBy = "ambariServer", cascade = CascadeType.REMOVE)
    @ToString.Exclude
    List<AmbariCluster> clusters;

    @JsonBackReference
    @OneToMany(mappedBy = "ambariServer", cascade = CascadeType.REMOVE)
    @ToString.Exclude
    private List<CmServer> cmServers;

    /**
     * Equality rests on the database id alone, so unsaved entities with a null id equal only
     * themselves. Hibernate.getClass unwraps proxies so a proxy and its loaded row compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        AmbariServer that = (AmbariServer) o;
        return id != null && Objects.equals(id, that.id);
    }

    /**
     * Constant per class so the hash does not change when save assigns the id.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
