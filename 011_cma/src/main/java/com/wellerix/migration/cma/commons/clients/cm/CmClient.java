package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.KerberosInfo;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

import javax.ws.rs.client.Client;

/**
 * Queries a Cloudera Manager server. Every call names the server to contact, so one instance can
 * query several servers.
 */
public interface CmClient {
    String HIVE_SERVICE_TYPE = "HIVE";
    String HDFS_SERVICE_TYPE = "HDFS";

    Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException;

    /**
     * DefaultCmClient places this version string into every versioned URL it builds.
     */
    String getApiVersion(RestServer restServer);
    Set<String> getClusterNames(RestServer restServer);
    Set<String> getHostNames(RestServer restServer, String clusterId);
    List<ServicesResponse.Service> getClusterServices(RestServer restServer, String clusterId);
    String getClouderaRuntimeVersion(RestServer restServer, String clusterId);

    /**
     * A null role name reads the service-level config. Any other value, even an empty one, reads
     * that role's config.
     */
    default Object getConfigValue(
            RestServer restServer, String clusterId, String serviceName, String roleName, String configKey, Object defaultValue) {
        return roleName == null
                ? getServiceConfigValue(restServer, clusterId, serviceName, configKey, defaultValue)
                : getRoleConfigValue(restServer, clusterId, serviceName, roleName, configKey, defaultValue);
    }

    Object getServiceConfigValue(
            RestServer restServer, String clusterId, String serviceName, String configKey, Object defaultValue);
    Object getRoleConfigValue(
            RestServer restServer, String clusterId, String serviceName, String roleName, String configKey, Object defaultValue);
    String getCmVersion(RestServer restServer);
    KerberosInfo getKerberosInfo(RestServer restServer, String clusterId);
    List<RolesResponse.Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName);

}
