package com.wellerix.migration.cma.master.commons.clusters.services.configs;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;

import java.util.List;

/**
 * Manages {@linkplain com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig cluster service configs}
 *
 */
public interface ClusterServiceConfigService {

    /**
     * Get all the managed service configs of a cluster
     *
     * @param serverId The server ID
     * @param clusterId The cluster ID
     * @return The service configs
     */
    List<ClusterServiceConfig> getServiceConfigs(Long serverId, String clusterId);

    /**
     * Populates the service configurations of a cluster.
     *
     * @param cluster The cluster to fill with service configs
     * @param oozieRelatedConfigs true to populate Oozie related configs
     * @param sparkRelatedConfigs true to populate Spark related configs
     */
    void populateClusterServiceConfigs(Cluster cluster, boolean oozieRelatedConfigs,
                                       boolean sparkRelatedConfigs);

}
