/*
 * Reads target cluster service configs for a target server and cluster by passing the call
 * straight to the injected repository. Population is a no-op here that only writes a debug log
 * line.
 */
package com.wellerix.migration.cma.commons.targets.service.config;

import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTargetClusterServiceConfigService 
		implements TargetClusterServiceConfigService {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTargetClusterServiceConfigService.class);

	private final TargetClusterServiceConfigRepository targetClusterServiceConfigRepository;

	public DefaultTargetClusterServiceConfigService(
			TargetClusterServiceConfigRepository targetClusterServiceConfigRepository) {
		super();
		this.targetClusterServiceConfigRepository = targetClusterServiceConfigRepository;
	}

	@Override
	public List<TargetClusterServiceConfig> getServiceConfigsByTarget(Long targetServerId, String clusterId) {
		return this.targetClusterServiceConfigRepository.findByTargetServerIdAndClusterId(targetServerId, clusterId);
	}


	@Override
	public void populateTargetClusterServiceConfigs(Transition transition, boolean oozieRelatedConfigs, boolean sparkRelatedConfigs) {
		// The transition and both flags are ignored, so this call never stores or changes any
		// config.
		LOGGER.debug("Target cluster service configs population is skipped by default");
	}
	
}
