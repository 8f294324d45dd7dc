package com.wellerix.migration.cma.master.commons.clusters.services.configs;

import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfigPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for ClusterServiceConfig
 *
 */
public interface ClusterServiceConfigRepository extends JpaRepository<ClusterServiceConfig, ClusterServiceConfigPK> {

    /**
     * Delete all configs by server ID and cluster ID.
     *
     * @param serverId The server ID
     * @param clusterId The cluster ID
     */
    void deleteByServerIdAndClusterId(Long serverId, String clusterId);

    /**
     * Get a list of Cluster Service Configs by Server ID and Cluster ID.
     *
     * @param serverId The server ID
     * @param clusterId The cluster ID
     * @return The Cluster Service Configs, either [] or a list with items
     */
    List<ClusterServiceConfig> findByServerIdAndClusterId(Long serverId, String clusterId);

}
