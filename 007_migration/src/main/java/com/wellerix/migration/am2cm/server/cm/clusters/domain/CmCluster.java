/*
 * Maps a cluster row keyed by server id plus cluster id, linked to its server, an optional Ambari
 * cluster and eagerly loaded hosts and user settings. The id columns are set directly, while the
 * object links over those columns are read-only. Saves and deletes cascade to the children, which
 * own each link.
 */
package com.wellerix.migration.am2cm.server.cm.clusters.domain;

import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSetting;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@ToString(exclude = {"hosts", "userSettings"})
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@IdClass(CmClusterPK.class)
public class CmCluster {
    @Id
    private Long cmServerId;
    @Id
    private String clusterId;

    // These two columns are what actually store the Ambari link; the ambariCluster reference below
    // cannot write them.
    private Long ambariServerId;
    private String ambariClusterId;
    private String clouderaRuntimeVersion;

    // Read-only like the Ambari link, so the server is changed through cmServerId, not by setting
    // this field.
    @ManyToOne
    @JoinColumn(name = "cmServerId", insertable = false, updatable = false)
    private CmServer cmServer;

    // Hosts are serialized from this side; each host's back reference is skipped, so the JSON has
    // no cycle.
    @JsonManagedReference
    @OneToMany(
            mappedBy = "cmCluster",
            cascade = CascadeType.ALL,
            fetch = FetchType.EAGER
    )
    private Set<CmClusterHost> hosts;

    @JsonManagedReference
    @OneToMany(
            mappedBy = "cmCluster",
            cascade = CascadeType.ALL,
            fetch = FetchType.EAGER
    )
    private Set<CmUserSetting> userSettings;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "ambariServerId", referencedColumnName = "ambariServerId", insertable = false, updatable = false),
            @JoinColumn(name = "ambariClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private AmbariCluster ambariCluster;

    // Identity is based on the composite key only, and unset keys never match
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded instance of the same
        // row compare equal.
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            CmCluster cmCluster = (CmCluster) o;
            return cmServerId != null && Objects.equals(cmServerId, cmCluster.cmServerId) && clusterId != null
                    && Objects.equals(clusterId, cmCluster.clusterId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the key fields, so changing them after adding the cluster to a hash-based
        // set leaves it unfindable there.
        return Objects.hash(cmServerId, clusterId);
    }
}
