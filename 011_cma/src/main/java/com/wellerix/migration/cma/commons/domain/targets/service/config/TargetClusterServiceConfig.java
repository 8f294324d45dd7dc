package com.wellerix.migration.cma.commons.domain.targets.service.config;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterData;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * <p>
 * This entity extends the `TargetClusterData` superclass and represents a service configuration of a target cluster.
 * It contains the actual value of the configuration for the target cluster.
 * </p>
 *
 * @see TargetClusterData
 */
@Entity
@SuperBuilder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterServiceConfig extends TargetClusterData {
    /**
     * Holds the value configured on the target cluster for this entry.
     */
    private String configValue;

    @ManyToOne
    @JoinColumns({
            // The join is read-only because targetServerId and clusterId are written through this
            // entity's own key. Assigning another targetCluster does not move the row to another
            // cluster.
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "clusterId", referencedColumnName = "clusterId", insertable = false, updatable = false)})
    private TargetCluster targetCluster;
}
