/*
 * Answers source-cluster questions for Cloudera Manager by turning each call into CmClient
 * requests, each built against a REST server value made afresh from the SourceServer by
 * BasicAuthRestServerFactory.create. Service-scoped lookups first resolve a service type such as
 * HIVE or HBASE into the cluster's service name through SourceServiceUtils, then query that
 * service by name. When no Hive or HBase service is found, the Hive and HBase path lookups log the
 * failure and return fixed defaults. Subclasses fix the reported version and supported ids, while
 * the source type is derived here from the runtime version string.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.commons.sources.SourceServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract because getCurrentVersion and getSupportedSourceIds are left to subclasses;
 * getSourceVersion depends on the former.
 */
public abstract class DefaultCmSourceClientService implements DefaultSourceClientService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCmSourceClientService.class);

    // used in case we cant find hbase.rootdir path parameter for some reason
    String DEFAULT_HBASE_ROOTDIR = "/hbase";
    // used in case we cant find hive warehouse dir path parameter for some reason
    String DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR = "/user/hive/warehouse";

    // This value is returned by CM API, so if this is returned when
    // we request the hive metastore DB password we need to set it
    // to an empty string as well. This value is assigned by CM
    // just in case there is no metastore DB password and the
    // null string value is returned to CM.
    String REDACTED_HIVE_METASTORE_DATABASE_PASSWORD = "REDACTED";

    /**
     * Handed to getServiceConfigValue as the fallback argument of the metastore password lookup.
     */
    String DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD = "";

    /**
     * Backend for the lookups; the target server travels with each request instead of being stored
     * here.
     */
    private final CmClient cmClient;

    public DefaultCmSourceClientService(CmClient cmClient) {
        this.cmClient = cmClient;
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        // Reduces the returned ClusterName objects to their names; collecting into a Set drops
        // duplicates and any order.
        return cmClient.getClusterNames(BasicAuthRestServerFactory.create(sourceServer)).stream()
                .map(ClusterName::getName)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return cmClient.getHostNames(BasicAuthRestServerFactory.create(sourceServer), clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // Delegates to the subclass's getCurrentVersion, so for CM sources the source version is
        // the fixed type name, not data read from the server.
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        // Same CM call that getSourceTypeId parses to classify the cluster.
        return cmClient.getClouderaRuntimeVersion(BasicAuthRestServerFactory.create(sourceServer), clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        // Each CM service keeps its own name and type, unlike the Ambari variant, where both
        // fields hold the service name.
        return cmClient.getClusterServices(BasicAuthRestServerFactory.create(sourceServer), clusterId).stream()
                .map(service -> ClusterServiceInfo.builder()
                        .name(service.getName())
                        .type(service.getType())
                        .build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceType, String componentName) {
        // Callers pass a service type here; it is resolved to the cluster's actual service name
        // before CM is queried by that name.
        String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, serviceType);

        return cmClient.getServiceComponentHosts(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName, componentName);
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        // For CM the configPathKey has this format: <serviceType>/<roleType>/<configKey>
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);

        // Only paths longer than three parts are rejected here; the 3 tells the exception the
        // expected part count.
        if (configPath.length > 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }

        // First part is a service type, mapped to the service name that the CM requests need.
        String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, configPath[0]);

        // Remains null for paths without a role part and is then handed to getConfigValue as null.
        String roleName = null;

        // CM first checks the roleConfigs for the requested configurations. If CM doesn't find
        // the configuration there then it starts searching the serviceConfigs.
        // This means that the ConfigURL must always contain the roleName for roleConfigs
        if (configPath.length == 3) {
            final String roleType = configPath[1];
            // Takes the first role of the service whose type equals the middle part; for example,
            // a path HDFS/DATANODE/key takes the name of the first DATANODE role. No match throws
            // ApiException.
            roleName = cmClient.getServiceRoles(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName).stream()
                    .filter(role -> Objects.equals(role.getType(), roleType))
                    .findFirst()
                    .map(RolesResponse.Role::getName)
                    .orElseThrow(() -> new ApiException("ServiceRole not found with type %s".formatted(roleType)));
        }

        // Last part is the key whether the path has two or three parts; for example,
        // HDFS/dfs.replication gives the key dfs.replication and no role lookup.
        String configKey = configPath[configPath.length - 1];

        return cmClient.getConfigValue(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName, roleName, configKey, null);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return cmClient.getCmVersion(BasicAuthRestServerFactory.create(sourceServer));
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        return cmClient.getKerberosInfo(BasicAuthRestServerFactory.create(sourceServer), clusterId).isKerberized();
    }

    @Override
    public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
        try {
            // HIVE is resolved first; if the cluster has no such service, the catch returns the
            // same default that is also handed to the CM lookup as its fallback.
            String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, "HIVE");
            return cmClient.getServiceConfigValue(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName,
                    "hive_warehouse_directory", DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR);
        } catch (SourceServiceNotFoundException e) {
            // Logged as an error but not rethrown, so callers get the default path instead of an
            // exception.
            LOGGER.error("Unable to find Hive warehouse directory for cluster {} ", clusterId, e);
            return DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR;
        }
    }

    @Override
    public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
        try {
            String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, "HIVE");
            String apiPasswordValue = cmClient.getServiceConfigValue(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName,
                    "hive_metastore_database_password", DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD);
            // equals is called on the fetched value against the literal REDACTED; for example, a
            // returned "REDACTED" becomes "", while any other value, including the empty default,
            // is returned as is.
            if (apiPasswordValue.equals(REDACTED_HIVE_METASTORE_DATABASE_PASSWORD)) {
                apiPasswordValue = "";
            }
            return apiPasswordValue;
        } catch (SourceServiceNotFoundException e) {
            LOGGER.error("Unable to find Hive metastore database password for cluster {} ", clusterId, e);
            // this method has no default value, we must return null when the data is not found
            return null;
        }
    }

    @Override
    public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
        try {
            // HBase root is read from the CM service setting hdfs_rootdir, with /hbase used both
            // as the lookup fallback and when no HBASE service exists.
            String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, "HBASE");
            return cmClient.getServiceConfigValue(BasicAuthRestServerFactory.create(sourceServer), clusterId, serviceName, "hdfs_rootdir", DEFAULT_HBASE_ROOTDIR);
        } catch (SourceServiceNotFoundException e) {
            LOGGER.error("Unable to find HBase root directory for cluster {}", clusterId, e);
            return DEFAULT_HBASE_ROOTDIR;
        }
    }

    @Override
    public String getClusterStatus(SourceServer sourceServer, String clusterId) {
        return cmClient.getClusterStatus(BasicAuthRestServerFactory.create(sourceServer), clusterId);
    }

    @Override
    public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        // Classifies by case-insensitive substring of the runtime version, checking cdh6, then
        // cdh5, then cdh7; for example, a value containing "CDH7" lowercases to contain "cdh7" and
        // maps to CDP_PVC_BASE.
        String runtimeVersion = cmClient.getClouderaRuntimeVersion(BasicAuthRestServerFactory.create(sourceServer), clusterId);
        if (runtimeVersion.toLowerCase().contains("cdh6")) {
            return SourceTypeId.CDH6;
        } else if (runtimeVersion.toLowerCase().contains("cdh5")) {
            return SourceTypeId.CDH5;
        } else if (runtimeVersion.toLowerCase().contains("cdh7")) {
            return SourceTypeId.CDP_PVC_BASE;
        }
        // A runtime version with none of the three markers yields null rather than an exception.
        return null;
    }

    @Override
    public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
        return cmClient.getClusterManagerLink(BasicAuthRestServerFactory.create(sourceServer), clusterId);
    }
}
