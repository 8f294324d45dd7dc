/*
 * Contract for reading the endpoints of one target cluster and for adding endpoints beyond the
 * stored ones, based on a transition.
 */
package com.wellerix.migration.cma.commons.targets.endpoints;

import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

public interface TargetClusterEndpointService {
    List<TargetClusterEndpoint> getEndpointsByTarget(Long targetId, String clusterId);

    void populateAdditionalEndpoints(Transition transition);
}
