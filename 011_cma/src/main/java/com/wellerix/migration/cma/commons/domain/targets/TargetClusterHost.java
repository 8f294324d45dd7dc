/*
 * Persists one host of a target cluster with its IP address. The host is keyed by server id,
 * cluster id and host name, and it links back to the cluster it belongs to.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@IdClass(TargetClusterHostPK.class)
@ToString
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterHost {
    @Id
    private Long targetServerId;
    @Id
    private String clusterId;
    @Id
    private String hostName;

    private String ip;

    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable=false, updatable=false),
        @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable=false, updatable=false)
        })
    @JsonBackReference
    private TargetCluster targetCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass resolves lazy proxies to their entity class, so a proxy can equal its
        // loaded instance.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetClusterHost that = (TargetClusterHost) o;
        // A host with any null key part equals only itself. Two new hosts with null hostName are
        // unequal even when every other field matches.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId) &&
               clusterId != null && Objects.equals(clusterId, that.clusterId) &&
               hostName != null && Objects.equals(hostName, that.hostName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal hosts share a hash.
        return Objects.hash(targetServerId, clusterId, hostName);
    }
}
