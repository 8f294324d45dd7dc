/*
 * Contract for querying a target server for its API version, cluster names, a cluster's host names
 * and service types, and the runtime version.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Set;

public interface TargetClientService {
    String getApiVersion(TargetServer targetServer);

    Set<String> getClusterNames(TargetServer targetServer);

    Set<String> getHostNames(TargetServer targetServer, String clusterId);

    Set<String> getClusterServices(TargetServer targetServer, String clusterId);

    String getRuntimeVersion(TargetServer targetServer, String clusterId);

    /**
     * Optional lookup that returns null unless an implementation overrides it.
     * DefaultTargetClientService does not override it.
     */
    default String getEnvironmentName(TargetServer targetServer, String clusterId) {
        return null;
    }
}
