/*
 * Queries a source server for cluster names, hosts, versions, services, config values and Kerberos
 * state. Each call takes the SourceServer and usually a cluster id. DefaultSourceClientService
 * implements it on top of a CmClient.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.List;
import java.util.Set;

public interface SourceClientService {

    Set<String> getSourceClusterNames(SourceServer sourceServer);

    Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId);

    String getSourceVersion(SourceServer sourceServer, String clusterId);

    String getCurrentVersion(SourceServer sourceServer, String clusterId);

    String getRuntimeVersion(SourceServer sourceServer, String clusterId);

    Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId);

    List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterName, String serviceName, String componentName);

    Object getConfigValue(SourceServer sourceServer, String clusterId, String configPath);

    String getServerRuntimeVersion(SourceServer sourceServer);

    Boolean isClusterKerberized(SourceServer sourceServer, String clusterId);
}
