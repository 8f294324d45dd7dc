/*
 * Answers source-cluster questions for Ambari-managed clusters by forwarding most calls to an
 * AmbariClient, which takes the SourceServer directly. Version answers derive from the cluster's
 * stack versions: the entry in state CURRENT gives a name such as HDP7 by joining stack and major
 * version. getSourceVersion also inspects INSTALLED stacks to map HDP7 down to HDP3 or HDP2.
 * Config lookups use service/configType/key paths, and the Hive and HBase path lookups pass fixed
 * defaults to the client.
 */
package com.wellerix.migration.cma.commons.sources.clients;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariClient;
import com.wellerix.migration.cma.commons.clients.ambari.DefaultAmbariClient;
import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersion;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultHDPSourceClientService implements DefaultSourceClientService {
    // used in case we cant find hbase.rootdir path parameter for some reason
    String DEFAULT_HBASE_ROOTDIR = "/hbase";
    // used in case we cant find hive warehouse dir path parameter for some reason
    String DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR = "/user/hive/warehouse";

    /**
     * Returned as is by getHiveMetastoreDatabasePassword; Ambari is not queried for the password.
     */
    String DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD = "";

    private final AmbariClient ambariClient;

    public DefaultHDPSourceClientService() {
        this(new DefaultAmbariClient());
    }

    public DefaultHDPSourceClientService(AmbariClient ambariClient) {
        this.ambariClient = ambariClient;
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        return ambariClient.getSourceClusterNames(sourceServer);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return ambariClient.getSourceClusterHostNames(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        // Ambari yields plain service names here, so each name fills both the name and the type of
        // ClusterServiceInfo; isClusterKerberized then matches on these names.
        return ambariClient.getClusterServices(sourceServer, clusterId).stream()
                .map(serviceName -> ClusterServiceInfo.builder()
                        .name(serviceName)
                        .type(serviceName)
                        .build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        // Unlike the CM variant, the service name goes to Ambari as given, with no type-to-name
        // resolution.
        return ambariClient.getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // Stack versions are fetched once and reused both for the CURRENT lookup and for the
        // INSTALLED scan below.
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);

        String currentVersion = getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
        // A current stack of HDP2 or HDP3 is returned directly.
        if (Objects.equals(currentVersion, "HDP3") || Objects.equals(currentVersion, "HDP2")) {
            return currentVersion;
        }
        if (Objects.equals(currentVersion, "HDP7")) {
            // With HDP7 current, the answer depends on whether an HDP3 stack is also INSTALLED;
            // for example, CURRENT HDP7 with INSTALLED HDP3 gives HDP3, while CURRENT HDP7 with
            // only HDP2 installed, or nothing installed, gives HDP2.
            boolean isHdp3Installed = clusterStackVersions.stream()
                    .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "INSTALLED"))
                    .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                    .anyMatch(stackVersion -> Objects.equals(stackVersion, "HDP3"));
            return isHdp3Installed ? "HDP3" : "HDP2";
        }
        // Any other current stack name fails with ApiException carrying the server id, cluster and
        // stack name.
        throw new ApiException(String.format("Unknown current stack version!! sourceServerId: %d, clusterId: %s, currentStackVersion: %s",
                sourceServer.getId(), clusterId, currentVersion));
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);
        // Makes a fresh Ambari call each time; getRuntimeVersion and getSourceTypeId both reach it
        // through here.
        return getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
    }

    private String getCurrentVersion(Long sourceServerId, String clusterId, Set<ClusterStackVersion> clusterStackVersions) {
        // Concatenates stack and major version, so stack HDP with major version 7 gives HDP7. If
        // several entries are CURRENT, the first met in the set's iteration wins; if none is
        // CURRENT, ApiException is thrown.
        return clusterStackVersions.stream()
                .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "CURRENT"))
                .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                .findFirst()
                .orElseThrow(() -> new ApiException("Missing current ambari stack!! sourceServerId: %d, clusterId: %s".formatted(sourceServerId, clusterId)));
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        // Runtime version here is the current stack name, such as HDP7, not a separate runtime
        // string.
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        // For Ambari the configPathKey has this format: <serviceName>/<configType>/<configKey>
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);

        // Exactly three parts are required, unlike the CM variant, which also accepts shorter
        // paths.
        if (configPath.length != 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }

        // Parts map in order to service name, config type and key.
        return ambariClient.getConfigValue(sourceServer, clusterId, configPath[0], configPath[1], configPath[2]);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return ambariClient.getServerRuntimeVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        // True when a service named exactly AmbariClient.KERBEROS_SERVICE is listed; otherwise the
        // empty-string fallback makes isBlank turn absence into false.
        String kerberosService = getClusterServices(sourceServer, clusterId).stream()
                .map(ClusterServiceInfo::getName)
                .filter(name -> Objects.equals(name, AmbariClient.KERBEROS_SERVICE))
                .findFirst()
                .orElse("");
        return !kerberosService.isBlank();
    }

    @Override
    public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
        // Reads hive.metastore.warehouse.dir from the hive-site config of the Hive service,
        // passing the default to the client as fallback.
        return ambariClient.getConfigValue(sourceServer, clusterId, AmbariClient.HIVE_SERVICE, "hive-site",
                "hive.metastore.warehouse.dir",
                DEFAULT_HIVE_METASTORE_WAREHOUSE_DIR);
    }

    @Override
    public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
        return DEFAULT_HIVE_METASTORE_DATABASE_PASSWORD;
    }

    @Override
    public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
        // HBase root comes from hbase.rootdir in hbase-site of service HBASE, with /hbase passed
        // as fallback.
        return ambariClient.getConfigValue(sourceServer, clusterId, "HBASE", "hbase-site", "hbase.rootdir", DEFAULT_HBASE_ROOTDIR);
    }

    @Override
    public Set<SourceTypeId> getSupportedSourceIds() {
        // One service covers all three HDP ids.
        return Set.of(SourceTypeId.HDP2, SourceTypeId.HDP3, SourceTypeId.HDP7);
    }

    @Override
    public String getClusterStatus(SourceServer sourceServer, String clusterId) {
        return ambariClient.getClusterStatus(sourceServer, clusterId);
    }

    @Override
    public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        // Enum lookup by name, so "HDP7" gives SourceTypeId.HDP7, and a joined name with no
        // matching constant makes valueOf throw IllegalArgumentException. It uses the current
        // stack, not the HDP7 remapping done by getSourceVersion.
        return SourceTypeId.valueOf(getCurrentVersion(sourceServer, clusterId));
    }

    @Override
    public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
        return ambariClient.getClusterManagerLink(sourceServer, clusterId);
    }
}
