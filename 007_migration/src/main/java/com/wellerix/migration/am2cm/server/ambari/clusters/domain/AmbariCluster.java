/*
 * Persists an Ambari cluster as a JPA entity keyed by the pair of server id and cluster id. It
 * links back to its owning server and owns its hosts and CM clusters through cascaded one-to-many
 * mappings. Jackson reference annotations and a toString exclusion keep the cluster–host cycle
 * from recursing.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters.domain;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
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

/**
 * Entity class representing an Ambari cluster. An Ambari cluster can be managed by multiple Cloudera Managers.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(AmbariClusterPK.class)
public class AmbariCluster {
    
    @Id
    private Long ambariServerId;
    
    @Id
    private String clusterId;
    
    /**
     * Reuses the ambariServerId column read-only, so the stored link comes from the key field, not
     * from setting this object; omitted from JSON output.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name="ambariServerId", insertable=false, updatable=false)
    private AmbariServer ambariServer;
    
    /**
     * Excluded from toString because each host prints its ambariCluster, which would recurse back
     * here.
     */
    @OneToMany(mappedBy = "ambariCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JsonManagedReference
    @ToString.Exclude
    private List<AmbariClusterHost> hosts;
    
    private String sourceVersion;
    
    @OneToMany(mappedBy = "ambariCluster", cascade = CascadeType.ALL)    
    private List<CmCluster> cmClusters;
        
    private String currentVersion;
        
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Hibernate.getClass unwraps proxies, so a lazy proxy still equals its loaded entity.
        if ( o == null || Hibernate.getClass(this) != Hibernate.getClass( o ) ) {
            return false;
        }

        AmbariCluster that = (AmbariCluster) o;
        
        // A null key part makes distinct instances unequal, so an unsaved cluster equals only
        // itself; server 1 with cluster "c1" on both sides matches.
        return ambariServerId != null &&
        	   Objects.equals(ambariServerId, that.ambariServerId) && 
               clusterId != null &&
               Objects.equals(clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash( ambariServerId, clusterId );
    }
}
