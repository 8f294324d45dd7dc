/*
 * JPA entity storing one endpoint value for a cluster, keyed by server id, cluster id, endpoint
 * name and order. The scalar key fields write the serverId and clusterId columns, and the cluster
 * association only reads them. getPK, equals and hashCode all treat the name case-insensitively,
 * so "api" and "API" count as the same key.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.util.Locale;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.eclipse.jetty.util.StringUtil;

@AllArgsConstructor
@Data
@NoArgsConstructor
@Builder
@Entity
@IdClass(ClusterEndpointPK.class)
public class ClusterEndpoint {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String name;
    /**
     * When the builder is not given an order, it uses 0, so a single-valued endpoint gets order 0.
     */
    @Id
    @Builder.Default
    private Integer orderId = 0;
    private String endpointValue;
    /**
     * Both join columns are read-only, so setting only cluster does not fill the key; serverId and
     * clusterId must be set directly.
     */
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private Cluster cluster;

    @Transient
    public ClusterEndpointPK getPK() {
        // make key case insensitive
        return new ClusterEndpointPK(serverId, clusterId, name != null? name.toUpperCase(Locale.ROOT):null, orderId);
    }

    /**
     * Compares only the four key fields, ignoring endpointValue and cluster; for example ("Url",
     * 0) equals ("URL", 0) on the same server and cluster.
     */
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClusterEndpoint that = (ClusterEndpoint) obj;
        // make key case insensitive
        return Objects.equals(serverId, that.serverId) && Objects.equals(clusterId, that.clusterId)
                && StringUtil.asciiEqualsIgnoreCase(name, that.name) && Objects.equals(orderId, that.orderId);
    }

    /**
     * Upper-casing with the root locale matches the ASCII case-insensitive equals, so names like
     * "Url" and "URL" produce the same hash.
     */
    public int hashCode() {
        // make key case insensitive
        return Objects.hash(serverId, clusterId, name != null? name.toUpperCase(Locale.ROOT):null, orderId);
    }
}
