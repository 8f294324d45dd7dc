/*
 * Default endpoint service that reads target cluster endpoints straight from the repository and
 * adds no others. The repository comes in through the constructor, and lookups pass the target and
 * cluster arguments through unchanged. Populating additional endpoints only writes a debug log.
 */
package com.wellerix.migration.cma.commons.targets.endpoints;

import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTargetClusterEndpointService implements TargetClusterEndpointService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTargetClusterEndpointService.class);

    private final TargetClusterEndpointRepository targetClusterEndpointRepository;

    public DefaultTargetClusterEndpointService(TargetClusterEndpointRepository targetClusterEndpointRepository) {
        this.targetClusterEndpointRepository = targetClusterEndpointRepository;
    }

    @Override
    public List<TargetClusterEndpoint> getEndpointsByTarget(Long targetId, String clusterId) {
        return targetClusterEndpointRepository.findByTargetServerIdAndClusterId(targetId, clusterId);
    }

    @Override
    public void populateAdditionalEndpoints(Transition transition) {
        // Does nothing by default; the transition argument is never read.
        LOGGER.debug("Target cluster endpoints population is skipped by default");
    }
}
