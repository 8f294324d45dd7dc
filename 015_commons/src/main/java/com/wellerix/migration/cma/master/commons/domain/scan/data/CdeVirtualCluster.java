/*
 * JPA entity for one virtual cluster of a CDE service. It points to its service through the plain
 * cdeServiceId column and to its cluster through clusterId and serverId. CdeResourcePool rows
 * reference it by foreign key.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CdeVirtualCluster {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored as a bare number with no join, so it is not kept consistent with any CdeService row.
     */
    @Column
    private Long cdeServiceId;

    @Column
    private String clusterId;
    @Column
    private Long serverId;

    @Column
    private String vcId;
    @Column
    private String name;

    @Column
    private String status;

    @Column
    private String vcApiUrl;

    /**
     * Derives the cluster key from serverId and clusterId in the same way CdeService does.
     */
    public ClusterPK getClusterPK() {
        return ClusterPK.builder()
                .serverId(serverId)
                .clusterId(clusterId)
                .build();
    }
}
