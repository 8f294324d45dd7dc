/*
 * Maps one host of a cluster, keyed by server id, cluster id and host name, whose first two key
 * parts double as the link to the owning cluster.
 */
package com.wellerix.migration.am2cm.server.cm.clusters.domain;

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
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@IdClass(CmClusterHostPK.class)
public class CmClusterHost {
    @Id
    private Long cmServerId;
    @Id
    private String clusterId;
    @Id
    private String hostName;

    /**
     * Jackson skips this field when writing, and sets it from the parent when reading the parent's
     * hosts back.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
            // Read-only join: the link changes only through cmServerId and clusterId, so set those
            // to move a host.
            @JoinColumn(name = "cmServerId", referencedColumnName = "cmServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private CmCluster cmCluster;

    // Identity is based on the composite key only, and unset keys never match
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Proxy-aware class check as in CmCluster; a host with any null key part equals only
        // itself.
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            CmClusterHost that = (CmClusterHost) o;
            return cmServerId != null && Objects.equals(cmServerId, that.cmServerId) && clusterId != null
                    && Objects.equals(clusterId, that.clusterId) && hostName != null
                    && Objects.equals(hostName, that.hostName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmServerId, clusterId, hostName);
    }
}
