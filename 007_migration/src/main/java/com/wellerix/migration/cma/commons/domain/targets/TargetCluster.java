/*
 * Maps a target cluster, keyed by target server id and cluster id, along with its hosts and user
 * settings. It also ties the cluster to its server and to the source cluster it came from. Hosts
 * and settings are loaded together with the cluster, and every persistence operation cascades to
 * them.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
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

@Entity
@IdClass(TargetClusterPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = {"hosts", "userSettings"})
public class TargetCluster {
    @Id
    private Long targetServerId;
    @Id
    private String clusterId;
    // These plain columns hold the source cluster's key. The sourceCluster association below only
    // reads them, so setting these fields is what changes the link.
    private Long sourceServerId;
    private String sourceClusterId;
    private String clouderaRuntimeVersion;

    // targetServerId is also a key column, so this association is read-only.
    @ManyToOne
    @JoinColumn(name = "targetServerId", insertable = false, updatable = false)
    private TargetServer targetServer;

    // The host side owns the foreign key. Saving or deleting the cluster also saves or deletes its
    // hosts.
    @JsonManagedReference
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<TargetClusterHost> hosts;

    @JsonManagedReference
    @OneToMany(mappedBy = "targetCluster", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<TargetUserSetting> userSettings;

    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId",
                    insertable=false, updatable=false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId",
                    insertable=false, updatable=false)})
    private SourceCluster sourceCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetCluster that = (TargetCluster) o;
        // Equality uses only the composite key. Instances with a null key never match another
        // instance.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId)
                && clusterId != null && Objects.equals(clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetServerId, clusterId);
    }
}
