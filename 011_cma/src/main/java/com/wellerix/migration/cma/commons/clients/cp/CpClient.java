package com.wellerix.migration.cma.commons.clients.cp;

import com.wellerix.migration.cma.commons.clients.RestServer;

import java.util.Set;

/**
 * Each lookup comes in two forms: one takes a RestServer, the other takes the CDP endpoint URL
 * plus an access key id and private key directly.
 */
public interface CpClient {

    Set<String> getDatalakeClusterNames(RestServer restServer);

    Set<String> getDatalakeClusterNames(String cdpEndpointUrl, String accessKeyId, String privateKey);

    String getRuntimeVersion(RestServer restServer, ClusterType clusterType, String clusterName);

    String getRuntimeVersion(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    Set<String> getClusterServices(RestServer restServer, ClusterType clusterType, String clusterName);

    Set<String> getClusterServices(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    String getEnvironmentName(RestServer restServer, ClusterType clusterType, String clusterName);

    String getEnvironmentName(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    String getCloudStorageBaseLocation(RestServer restServer, ClusterType clusterType, String clusterName);

    String getCloudStorageBaseLocation(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName);

    /**
     * Selects which kind of cluster a lookup describes. DefaultCpClient answers only for DATALAKE
     * and throws ApiException for DATAHUB.
     */
    enum ClusterType {
        DATALAKE,
        DATAHUB
    }
}
