/*
 * JPA entity for one service running on a cluster, identified by server, cluster and service name
 * through ClusterServicePK. It links back to its owning Cluster over the same server and cluster
 * columns. Equality and hashing use only those three key fields.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.model.ServiceInfo;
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
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(ClusterServicePK.class)
public class ClusterService implements ServiceInfo {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String serviceName;

    private String serviceType;
    private String serviceLink;
    private String serviceVersion;
    private String processUserName;
    private String kerberosPrincipalName;
    @JsonBackReference
    @ManyToOne
    @JoinColumns({
        // Both join columns are read-only because serverId and clusterId are already written
        // through the @Id fields, so the key fields, not the cluster reference, set their values.
        @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
        @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private Cluster cluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Hibernate.getClass resolves proxies to their entity class, so a lazy proxy can equal a
        // loaded instance of the same row.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        ClusterService that = (ClusterService) o;
        // An instance with a null key field equals only itself.
        return serverId != null && Objects.equals(serverId, that.getServerId())
            && clusterId != null && Objects.equals(clusterId, that.getClusterId())
            && serviceName != null && Objects.equals(serviceName, that.getServiceName());

    }

    @Override
    public int hashCode() {
        return Objects.hash(serverId, clusterId, serviceName);
    }
}
