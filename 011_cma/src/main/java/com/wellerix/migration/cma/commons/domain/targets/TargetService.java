/*
 * JPA entity for one service on a target cluster, keyed by server id, cluster id and service name
 * through TargetServicePK. The targetCluster link reads the same two id columns, so setting
 * targetServerId and clusterId is what stores the row's cluster; equality and hash use only the
 * three key fields.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.model.ServiceInfo;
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
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * A service running on a target cluster, as its cluster manager reports it.
 */
@Entity
@IdClass(TargetServicePK.class)
@ToString
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetService implements ServiceInfo {

    @Id
    private Long targetServerId;

    @Id
    private String clusterId;

    @Id
    private String serviceName;

    private String serviceType;
    private String serviceLink;
    private String serviceVersion;

    /**
     * Shares the id columns, so they are written only through the id fields.
     */
    @ManyToOne
    @JsonBackReference
    @ToString.Exclude
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private TargetCluster targetCluster;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and the loaded entity for the same
        // row compare by key.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TargetService that = (TargetService) o;
        // Any null key part makes this false, so an unsaved service equals only itself; two
        // services keyed (1, "c1", "hdfs") equal each other whatever their type, link or version.
        return targetServerId != null && Objects.equals(targetServerId, that.targetServerId)
                && clusterId != null && Objects.equals(clusterId, that.clusterId)
                && serviceName != null && Objects.equals(serviceName, that.serviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetServerId, clusterId, serviceName);
    }
}
