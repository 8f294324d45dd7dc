package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;

/**
 * Client of Cloudera Manager server.
 */
public interface CmClient {

    /**
     * Builds a JAX-RS client for the server and registers the given provider classes.
     * DefaultCmClient passes one response body reader for each typed call, such as
     * ServicesResponse, and none for the plain-text version call or for VersionResponse. The two
     * checked security exceptions come from creating the client. The other methods of
     * DefaultCmClient catch them, together with request failures, and rethrow ApiException, so
     * only this method exposes them.
     */
    Client getCmRestClient(RestServer sourceServer, Class<?>... provider) 
        throws NoSuchAlgorithmException, KeyManagementException;

    /**
     * Returns the CM API version.
     * @param sourceServer the CM server
     * @return the version of API 
     */
    String getApiVersion(RestServer sourceServer);

    /**
     * Returns the names of the clusters registered in CM.
     * @param sourceServer the CM server
     * @return the set of cluster names
     */
    Set<String> getClusterNames(RestServer sourceServer);

    /**
     * Returns the host names of the cluster.
     * @param sourceServer the CM server
     * @param clusterName the name of the cluster
     * @return the set of host names
     */
    Set<String> getHostNames(RestServer sourceServer, String clusterName);

    /**
     * Returns the services managed by a cluster.
     * @param sourceServer the CM server
     * @param clusterName the name of the cluster
     * @return the list of services
     */
    List<ServicesResponse.Service> getClusterServices(RestServer sourceServer, String clusterName);

    /**
     * Returns the version of Cloudera Runtime on the cluster.
     * @param sourceServer the CM server
     * @param clusterName the name of the cluster
     * @return the version of Cloudera Runtime
     */
    String getClouderaRuntimeVersion(RestServer sourceServer, String clusterName);

    /**
     * Returns the value of the configuration setting.
     * @param sourceServer the CM server
     * @param clusterName the name of the cluster
     * @param serviceName the name of the service
     * @param configType the type of the configuration
     * @param configKey the key of the configuration
     * @param defaultValue the default value of the configuration
     * @return the value of the configuration
     */
    String getConfigValue(RestServer sourceServer, String clusterName, String serviceName, String configType,
            String configKey, Object defaultValue);

    /**
     * Returns the Cloudera Manager server version.
     * @param sourceServer the CM server
     * @return the CM version
     */
    String getCmVersion(RestServer sourceServer);
}
