/*
 * Concrete Spring Data repository for target cluster endpoints that inherits the delete and find
 * queries by target and cluster from the generic base.
 */
package com.wellerix.migration.cma.commons.targets.endpoints;

import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.targets.data.TargetClusterDataRepository;

public interface TargetClusterEndpointRepository extends TargetClusterDataRepository<TargetClusterEndpoint> {
}
