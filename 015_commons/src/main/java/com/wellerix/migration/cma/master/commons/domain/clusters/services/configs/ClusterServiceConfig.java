/*
 * JPA entity storing one named configuration value per cluster, keyed by server id, cluster id and
 * name. Unlike endpoints, the name is compared exactly as stored, and equality is object identity
 * because no equals is defined.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters.services.configs;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(ClusterServiceConfigPK.class)
public class ClusterServiceConfig {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String name;
    private String configValue;
    /**
     * The join columns reuse the key columns as read-only, so serverId and clusterId fields, not
     * this reference, decide which cluster the row belongs to.
     */
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "serverId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)
    })
    private Cluster cluster;
}
