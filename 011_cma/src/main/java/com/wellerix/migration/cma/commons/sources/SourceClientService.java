/*
 * Contract for querying a source cluster manager about its clusters, hosts, versions, services,
 * configuration values and status. Every call takes the SourceServer to contact. Most calls also
 * take a clusterId, but getSourceClusterNames and getServerRuntimeVersion work on the server
 * alone, so they can run before any cluster id is known. getConfigValue returns a plain Object,
 * leaving each caller to cast or convert the value.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;

import java.util.List;
import java.util.Set;

public interface SourceClientService {
    Set<String> getSourceClusterNames(SourceServer sourceServer);

    Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId);

    String getSourceVersion(SourceServer sourceServer, String clusterId);

    String getCurrentVersion(SourceServer sourceServer, String clusterId);

    String getRuntimeVersion(SourceServer sourceServer, String clusterId);

    Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId);

    List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName);

    Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey);

    String getServerRuntimeVersion(SourceServer sourceServer);

    Boolean isClusterKerberized(SourceServer sourceServer, String clusterId);

    String getHiveWarehouseDir(SourceServer sourceServer, String clusterId);

    String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId);

    String getHBaseRootDir(SourceServer sourceServer, String clusterId);

    /**
     * Implementations that do not override this report the ONPREM constant's name as a string,
     * whatever the server or cluster.
     */
    default String getClusterPlatform(SourceServer sourceServer, String clusterId) {
        return ClusterPlatform.ONPREM.name();
    }

    String getClusterStatus(SourceServer sourceServer, String clusterId);

    SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId);

    String getClusterManagerLink(SourceServer sourceServer, String clusterId);
}
