/*
 * Repository for target cluster service configs that takes every query from the generic target
 * cluster data repository and adds none of its own.
 */
package com.wellerix.migration.cma.commons.targets.service.config;

import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.targets.data.TargetClusterDataRepository;

public interface TargetClusterServiceConfigRepository 
		extends TargetClusterDataRepository<TargetClusterServiceConfig> {
	

}
