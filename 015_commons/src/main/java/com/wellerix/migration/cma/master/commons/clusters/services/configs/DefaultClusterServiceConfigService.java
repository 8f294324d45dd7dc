/*
 * Serves cluster service configs straight from the repository lookup by server ID and cluster ID.
 * Population of a cluster's service configs is a no-op that only logs at debug level. The
 * repository passed to the constructor is the only state held.
 */
package com.wellerix.migration.cma.master.commons.clusters.services.configs;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@linkplain ClusterServiceConfigService}
 *
 */
public class DefaultClusterServiceConfigService implements ClusterServiceConfigService {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultClusterServiceConfigService.class);

    private final ClusterServiceConfigRepository clusterServiceConfigRepository;

    /**
     * Constructor
     *
     * @param clusterServiceConfigRepository The cluster service config repository
     */
    public DefaultClusterServiceConfigService(ClusterServiceConfigRepository clusterServiceConfigRepository) {
        this.clusterServiceConfigRepository = clusterServiceConfigRepository;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ClusterServiceConfig> getServiceConfigs(Long serverId, String clusterId) {
        // Returns whatever the derived repository query yields for the pair; by that contract it
        // is an empty list rather than null when nothing matches.
        return clusterServiceConfigRepository.findByServerIdAndClusterId(serverId, clusterId);
    }

    /**
     * {@inheritDoc} Does nothing by default
     */
    @Override
    public void populateClusterServiceConfigs(Cluster cluster, boolean oozieRelatedConfigs,
                                              boolean sparkRelatedConfigs) {

        // The cluster and both flags are ignored, so no configs are filled in unless a subclass
        // overrides this method.
        LOGGER.debug("Target cluster service configs population is skipped by default");

    }
}
