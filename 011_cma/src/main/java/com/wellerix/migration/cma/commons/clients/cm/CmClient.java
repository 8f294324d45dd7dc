/*
 * Declares the operations used to read a Cloudera Manager deployment: its clusters, hosts,
 * services, roles, configuration values, Kerberos details and service endpoints. Each method takes
 * the server to contact, and most also take a cluster id, so an implementation can keep no
 * per-server state between calls. The generic config lookup chooses between service-level and
 * role-level reads, and the default value's type T decides the type of the result.
 */
package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.KerberosInfoResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.targets.HostInfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.ws.rs.client.Client;

/**
 * Queries a Cloudera Manager server. Every call names the server to contact, so one instance can
 * query several servers.
 */
public interface CmClient {
    /**
     * Interface fields are implicitly public static final, so these service type strings are
     * compile-time constants available to callers as CmClient.HIVE_SERVICE_TYPE and
     * CmClient.HDFS_SERVICE_TYPE.
     */
    String HIVE_SERVICE_TYPE = "HIVE";
    String HDFS_SERVICE_TYPE = "HDFS";

    /**
     * Both exceptions in the throws clause are checked java.security exceptions, so every caller
     * must catch or declare them.
     */
    Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException;

    /**
     * DefaultCmClient places this version string into every versioned URL it builds.
     */
    String getApiVersion(RestServer restServer);
    String getCmApiUrl(RestServer restServer);
    /**
     * Unlike most methods here, this one requires a BasicAuthRestServer rather than any
     * RestServer, as do getKerberosInfo and the three Spark history lookups.
     */
    Set<ClusterName> getClusterNames(BasicAuthRestServer restServer);
    /**
     * Both host lookups return Sets, so under the Set contract equal entries appear at most once
     * in a result.
     */
    Set<String> getHostNames(RestServer restServer, String clusterId);
    Set<HostInfo> getHosts(RestServer restServer, String clusterId);
    List<ServicesResponse.Service> getClusterServices(RestServer restServer, String clusterId);
    String getClouderaRuntimeVersion(RestServer restServer, String clusterId);

    /**
     * A null role name reads the service-level config. Any other value, even an empty one, reads
     * that role's config.
     */
    default <T> T getConfigValue(
            RestServer restServer, String clusterId, String serviceName, String roleName, String configKey, T defaultValue) {
        // For example, getConfigValue(server, "c1", "hive", null, "k", 0) becomes
        // getServiceConfigValue(server, "c1", "hive", "k", 0), dropping the role name, while any
        // non-null role name is passed on to getRoleConfigValue. In both branches the default
        // value is passed through unchanged.
        return roleName == null
                ? getServiceConfigValue(restServer, clusterId, serviceName, configKey, defaultValue)
                : getRoleConfigValue(restServer, clusterId, serviceName, roleName, configKey, defaultValue);
    }

    <T> T getServiceConfigValue(
            RestServer restServer, String clusterId, String serviceName, String configKey, T defaultValue);
    <T> T getRoleConfigValue(
            RestServer restServer, String clusterId, String serviceName, String roleName, String configKey, T defaultValue);
    String getCmVersion(RestServer restServer);
    KerberosInfoResponse getKerberosInfo(BasicAuthRestServer restServer, String clusterId);
    List<RolesResponse.Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName);
    String getHiveMetastoreUri(RestServer restServer, String clusterId, String serviceName);
    List<RolesResponse.Role> getRolesByType(RestServer restServer, String clusterId, String serviceName, String roleType);
    String getOozieURL(RestServer restServer, String clusterId, String serviceName);
    String getSparkHistoryMaxAge(BasicAuthRestServer restServer, String clusterId, String serviceName, String roleType);
    boolean getSparkHistorySpnegoEnabled(BasicAuthRestServer restServer, String clusterId, String serviceName, String roleType);
    String getSparkHistoryURL(BasicAuthRestServer restServer, String clusterId, String serviceName, String roleType);
    List<String> getServiceComponentHosts(RestServer restServer, String clusterId, String serviceName, String roleType);
    /**
     * This lookup takes no cluster id, and both its default value and its result are plain Strings
     * rather than the generic T used by the service and role lookups.
     */
    String getCmConfigValue(RestServer restServer, String configKey, String defaultValue);
    String getClusterStatus(RestServer restServer, String clusterId);
    Long getClusterCreationDateTime(RestServer restServer, String clusterId);
    String getClusterManagerLink(RestServer restServer, String clusterId);
    Map<String, String> getEndpoints(RestServer restServer, String clusterId);

}
