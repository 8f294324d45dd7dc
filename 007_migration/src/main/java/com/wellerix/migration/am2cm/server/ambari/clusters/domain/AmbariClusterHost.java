/*
 * Persists one host of an Ambari cluster under a three-part key that extends the cluster's key
 * with the host name. It points back to the cluster whose hosts list is mapped by this entity's
 * ambariCluster field.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters.domain;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * Entity Class representing an Ambari cluster host. 
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(AmbariClusterHostPK.class)
public class AmbariClusterHost {
    
    /**
     * Key parts must match AmbariClusterHostPK names and types; the first two also hold the
     * foreign key to the cluster.
     */
    @Id
    private Long ambariServerId;
    
    @Id
    private String clusterId;
    
    @Id
    private String hostName;
    
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
        // Both join columns are read-only, so the host's cluster is stored through ambariServerId
        // and clusterId, and setting ambariCluster alone changes no column.
        @JoinColumn(name="ambariServerId", insertable=false, updatable=false),
        @JoinColumn(name="clusterId", insertable=false, updatable=false)})
    private AmbariCluster ambariCluster;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ( o == null || Hibernate.getClass(this) != Hibernate.getClass( o ) ) {
            return false;
        }

        AmbariClusterHost that = (AmbariClusterHost) o;
        
        // Any null key part makes distinct instances unequal, so unsaved hosts match only
        // themselves.
        return ambariServerId != null &&
        	   Objects.equals(ambariServerId, that.ambariServerId) &&
               clusterId != null &&
               Objects.equals(clusterId, that.clusterId) && hostName != null &&
               Objects.equals(hostName, that.hostName);
    }

    @Override
    public int hashCode() {
        return Objects.hash( ambariServerId, clusterId, hostName );
    }
}
