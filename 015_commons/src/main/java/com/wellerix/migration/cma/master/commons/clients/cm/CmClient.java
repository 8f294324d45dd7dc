/*
 * Declares the calls made against a CM REST API: cluster, host, service and role listings,
 * service-level and role-level config lookups, Kerberos, TLS and client-config downloads, and URLs
 * for Oozie, Spark history and the cluster manager. Nearly every call takes a RestServer for the
 * connection plus a cluster id, while a few take a BasicAuthRestServer instead. The string
 * constants hold service type, role type and config key names. Only getCmApiUrl and the two config
 * dispatchers have bodies here. Those dispatchers route to the service-level or role-level
 * abstract lookup depending on whether a role name was given.
 */
package com.wellerix.migration.cma.master.commons.clients.cm;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.model.KerberosInfoResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.model.xml.SafetyValveProperties;

import jakarta.ws.rs.client.Client;
import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public interface CmClient {

    /**
     * The first three are service and role type names; the last two are config keys, not types.
     */
    String HIVE_SERVICE_TYPE = "HIVE";
    String HIVE_ON_TEZ_SERVICE_TYPE = "HIVE_ON_TEZ";
    String HIVESERVER2_ROLE_TYPE = "HIVESERVER2";
    String HIVE_METASTORE_WAREHOUSE_DIR = "hive_warehouse_directory";
    String HIVE_METASTORE_DATABASE_PASSWORD = "hive_metastore_database_password";

    String OZONE_SERVICE_TYPE = "OZONE";

    String HDFS_SERVICE_TYPE = "HDFS";
    String NAMENODE_ROLE_TYPE = "NAMENODE";

    String YARN_SERVICE_TYPE = "YARN";
    String RESOURCEMANAGER_ROLE_TYPE = "RESOURCEMANAGER";

    String OOZIE_SERVICE_TYPE = "OOZIE";
    String OOZIE_SERVER_ROLE_TYPE = "OOZIE_SERVER";

    /**
     * These two values are the same strings as the serviceType fields of
     * SparkVersionType.SPARK2_ON_YARN and SPARK3_ON_YARN.
     */
    String SPARK2_SERVICE_TYPE = "SPARK_ON_YARN";
    String SPARK3_SERVICE_TYPE = "SPARK3_ON_YARN";
    String GATEWAY_ROLE_TYPE = "GATEWAY";
    String SPARK2_SERVER_ROLE_TYPE = "SPARK_YARN_HISTORY_SERVER";
    String SPARK3_SERVER_ROLE_TYPE = "SPARK3_YARN_HISTORY_SERVER";

    /**
     * Although named _SERVICE_NAME, it holds a type string like the other service constants, and
     * its role type is the bare value SERVER.
     */
    String ZK_SERVICE_NAME = "ZOOKEEPER";
    String ZK_SERVER_ROLE_TYPE = "SERVER";

    String HBASE_SERVICE_TYPE = "HBASE";
    String HBASE_ROOTDIR = "hdfs_rootdir";

    String POWERSCALE_SERVICE_TYPE = "POWERSCALE";

    String LIVY_FOR_SPARK3_SERVICE_TYPE = "LIVY_FOR_SPARK3";
    String LIVY_FOR_SPARK_SERVICE_TYPE = "LIVY_FOR_SPARK";

    String HUE_LOAD_BALANCER_ROLE_TYPE = "HUE_LOAD_BALANCER";
    String HUE_SERVER_ROLE_TYPE = "HUE_SERVER";

    /**
     * This is the Hue config key to read, not the enabled value itself.
     */
    String HUE_HTTPS_ENABLED = "ssl_enable";

    /**
     * Each Hue port config key is paired with a default port held as a String, not a number.
     */
    String HUE_SERVER_PORT_CONFIG = "hue_http_port";
    String HUE_SERVER_DEFAULT_PORT = "8888";

    String HUE_LOAD_BALANCER_PORT_CONFIG = "listen";
    String HUE_LOAD_BALANCER_DEFAULT_PORT = "8889";

    String CMA_SERVICE_TYPE = "CMA";
    String CMA_SERVER_ROLE_TYPE = "CMA_SERVER";
    String CMA_AUTH_SERVER_ROLE_TYPE = "CMA_AUTH_SERVER";

    String CMA_AGENT_SERVICE_TYPE = "CMA_AGENT";
    String CMA_AGENT_ROLE_TYPE = "CMA_AGENT_SERVER";

    String CMA_MASTER_SERVICE_TYPE = "CMA_MASTER";
    String CMA_GATEWAY_SERVER_ROLE_TYPE = "CMA_GATEWAY_SERVER";

    String RANGER_SERVICE_TYPE = "RANGER";
    String RANGER_ADMIN_ROLE_TYPE = "RANGER_ADMIN";

    String REPLICATION_MANAGER_SERVICE_TYPE = "REPLICATION_MANAGER";
    String REPLICATION_DMX_APP_ROLE_TYPE = "REPLICATION_DMX_APP";

    /**
     * The default returns the server URL unchanged, and implementations append "/" and the API
     * version to this base when building request targets.
     */
    default String getCmApiUrl(RestServer restServer) {
        return restServer.getServerUrl();
    }

    /**
     * The caller passes in the message body readers the response types need. Building the client
     * can fail with the listed TLS setup exceptions. Implementations open it in try-with-resources
     * so it is closed after each call.
     */
    Client getCmRestClient(
            RestServer restServer,
            Class<?>... messageBodyReaders
    ) throws NoSuchAlgorithmException, KeyManagementException;

    String getApiVersion(RestServer restServer);

    /**
     * This and the Kerberos and Spark history calls below require a BasicAuthRestServer, not the
     * general RestServer.
     */
    Set<ClusterName> getClusterNames(BasicAuthRestServer restServer);

    Set<String> getHostNames(RestServer restServer, String clusterId);

    Set<HostInfo> getHosts(RestServer restServer, String clusterId);

    List<ServicesResponse.Service> getClusterServices(RestServer restServer, String clusterId);

    /**
     * Only a null roleName selects the service-level lookup. An empty string still goes to
     * getRoleConfigValue with "" as the role.
     */
    default Object getConfigValue(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String roleName,
            String configKey,
            Object defaultValue
    ) {
        if (roleName == null) {
            return getServiceConfigValue(restServer, clusterId, serviceName, configKey, defaultValue);
        } else {
            return getRoleConfigValue(restServer, clusterId, serviceName, roleName, configKey, defaultValue);
        }
    }

    /**
     * Unlike getConfigValue, this uses isBlank, so null, "" and "  " all select the service-level
     * lookup and only a non-blank role name reaches getRoleConfigValues.
     */
    default Map<String, Object> getConfigValues(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String roleName,
            List<String> configNames
    ) {
        if (StringUtils.isBlank(roleName)) {
            return getServiceConfigValues(restServer, clusterId, serviceName, configNames);
        } else {
            return getRoleConfigValues(restServer, clusterId, serviceName, roleName, configNames);
        }
    }

    Object getServiceConfigValue(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String configKey,
            Object defaultValue
    );

    Map<String, Object> getServiceConfigValues(
            RestServer restServer,
            String clusterId,
            String serviceName,
            List<String> configNames
    );

    Object getRoleConfigValue(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String roleName,
            String configKey,
            Object defaultValue);

    Map<String, Object> getRoleConfigValues(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String roleName,
            List<String> configNames
    );

    List<RolesResponse.Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName);

    String getHiveMetastoreUri(RestServer restServer, String clusterId, String serviceName);

    List<RolesResponse.Role> getRolesByType(RestServer restServer, String clusterId, String serviceName, String roleType);

    /**
     * Takes no server because it only parses an XML config value already fetched. Malformed XML
     * surfaces as JAXBException.
     */
    SafetyValveProperties parseSafetyValveXmlValue(String xmlValue)
            throws JAXBException;

    Map<String, String> getOozieEmailConfigs(RestServer restServer, String clusterId, String serviceName);

    List<String> getServiceComponentHosts(
            RestServer restServer,
            String clusterId,
            String serviceName,
            String roleType
    );

    String getCmConfigValue(RestServer restServer, String clusterId, String configKey);

    String getClusterStatus(RestServer restServer, String clusterId);

    Long getClusterCreationDateTime(RestServer restServer, String clusterId);

    String getClouderaRuntimeVersion(RestServer restServer, String clusterId);

    String getCmVersion(RestServer restServer);

    KerberosInfoResponse getKerberosInfo(BasicAuthRestServer restServer, String clusterId);

    String getOozieURL(RestServer restServer, String clusterId, String serviceName);

    String getSparkHistoryURL(BasicAuthRestServer restServer, String clusterId, String clusterName, String externalAccountName);

    String getSparkHistoryMaxAge(BasicAuthRestServer restServer, String clusterId, String clusterName, String externalAccountName);

    boolean getSparkHistorySpnegoEnabled(BasicAuthRestServer restServer, String clusterId, String clusterName, String externalAccountName);

    String getClusterManagerLink(RestServer restServer, String clusterId);

    Map<String, String> getEndpoints(RestServer restServer, String clusterId);

    List<String> getKerberosPrincipals(RestServer restServer);

    InputStream getKeytab(RestServer restServer, List<String> principals);

    InputStream getKrb5Conf(RestServer restServer);

    InputStream getServiceClientConfig(RestServer restServer, String clusterId, String serviceName);

    /**
     * The answer is per cluster, while the trust store calls below take only the server.
     */
    boolean getIsTlsEnabled(RestServer restServer, String clusterId);

    String getTrustStorePassword(RestServer restServer);

    InputStream getTrustStore(RestServer restServer);
}
