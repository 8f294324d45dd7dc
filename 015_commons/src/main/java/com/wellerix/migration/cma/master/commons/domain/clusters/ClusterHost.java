/*
 * Maps one host row of a cluster, keyed by three @Id fields that ClusterHostPK mirrors. Equality,
 * hash and toString use only those key fields. So comparing or printing a host never touches the
 * lazy cluster association, and the hash does not change when that association loads.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A host of a cluster. The key is the cluster (server id and cluster id) and the host name.
 */
@Entity
@IdClass(ClusterHost.ClusterHostPK.class)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class ClusterHost {

    @Id
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long serverId;

    @Id
    @EqualsAndHashCode.Include
    @ToString.Include
    private String clusterId;

    @Id
    @EqualsAndHashCode.Include
    @ToString.Include
    private String hostName;

    /**
     * The address is not part of the key, so updating it keeps the same row.
     */
    private String ip;

    /**
     * Owner side of Cluster.hosts; the key columns above write the link.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These join columns are the same columns as the serverId and clusterId ids, so they
            // are read-only. Setting cluster alone does not change the stored link; the id fields
            // do.
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private Cluster cluster;

    /**
     * Composite id of ClusterHost.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ClusterHostPK implements Serializable {
        private Long serverId;
        private String clusterId;
        private String hostName;
    }
}
