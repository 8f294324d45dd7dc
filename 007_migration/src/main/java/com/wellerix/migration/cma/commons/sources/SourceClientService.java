/*
 * Defines the lookups made against a source cluster's management server: cluster names, host
 * names, services and their component hosts, config values and version strings. Every call takes
 * the SourceServer to contact. Four calls also take a cluster name and three take a cluster URL.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.List;
import java.util.Set;

/**
 * Integration client into source cluster.
 */
public interface SourceClientService {

  Set<String> getSourceClusterNames(SourceServer sourceServer);

  Set<String> getSourceClusterHostNames(SourceServer sourceServer, String sourceClusterName);

  String getSourceVersion(SourceServer sourceServer, String sourceClusterUrl);

  String getCurrentVersion(SourceServer sourceServer, String sourceClusterUrl);

  String getRuntimeVersion(SourceServer sourceServer, String sourceClusterUrl);

  Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String sourceClusterName);

  List<String> getServiceComponentHosts(SourceServer sourceServer, String sourceIp, String sourceClusterName, String componentName);

  Object getConfigValue(SourceServer sourceServer, String sourceClusterName, String configName);

  String getServerRuntimeVersion(SourceServer sourceServer);
}
