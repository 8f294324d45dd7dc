package com.wellerix.migration.cma.commons.targets.service.config;

import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

/**
 * Service for reading and populating target cluster service configs.
 */
public interface TargetClusterServiceConfigService {
	
	/**
	 * Returns the service configs of the given target server and cluster.
	 * 
	 * @param targetServerId
	 * @param clusterId
	 * @return
	 */
	public List<TargetClusterServiceConfig> getServiceConfigsByTarget(Long targetServerId, String clusterId);

	/**
	 * Populate target cluster service configs for the given transition.
	 * @param tr
	 * @param oozieRelatedConfigs
	 * @param sparkRelatedConfigs
	 */
	public void populateTargetClusterServiceConfigs(
			Transition tr, boolean oozieRelatedConfigs, boolean sparkRelatedConfigs);

}
