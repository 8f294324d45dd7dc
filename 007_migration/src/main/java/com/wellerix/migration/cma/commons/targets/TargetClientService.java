/*
 * Defines the lookups made against a target cluster's management server: API version, cluster
 * names, host names, services and runtime version. Every call takes the TargetServer, and three
 * calls also take a cluster name.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Set;

/**
 * Integration into target cluster
 */
public interface TargetClientService {

  String getApiVersion(TargetServer targetServer);

  Set<String> getClusterNames(TargetServer targetServer);

  Set<String> getHostNames(TargetServer targetServer, String clusterName);

  Set<String> getClusterServices(TargetServer targetServer, String clusterName);

  String getRuntimeVersion(TargetServer targetServer, String clusterName);
}
