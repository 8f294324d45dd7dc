/*
 * Exposes a source cluster to the migration tool by passing lookups of clusters, hosts, services,
 * component hosts, config values and server runtime version to the injected AmbariClient. The
 * version methods fetch the cluster's stack version set once per call. From the entry in CURRENT
 * state they build a label, the stack name joined to its major version, such as HDP3. Each service
 * name also serves as its type. Kerberos status is read from whether the Kerberos service appears
 * among the cluster services.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.ClusterStackVersion;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Source client service for Ambari
 */
@Service
public class Am2CmSourceClientService extends BasePluginService implements SourceClientService, PluginService {
    private final AmbariClient ambariClient;
    public Am2CmSourceClientService(PluginDetailsProvider pluginDetailsProvider, AmbariClient ambariClient) {
        super(pluginDetailsProvider);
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
        // Each name returned by the client becomes both the name and the type of a
        // ClusterServiceInfo.
        return ambariClient.getClusterServices(sourceServer, clusterId).stream()
                .map(s -> ClusterServiceInfo.builder()
                        .name(s)
                        .type(s)
                        .build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        return ambariClient.getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName);
    }

    /**
     * Returns the current label unchanged when it is HDP2 or HDP3. When it is HDP7, the result
     * depends on the INSTALLED entries: for example, CURRENT HDP 7 with an INSTALLED HDP 3 yields
     * HDP3. Any other current label throws ApiException.
     */
    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // The set is fetched once, so the CURRENT lookup and the INSTALLED scan both read the same
        // response.
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);
        String currentVersion = getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
        if (Objects.equals(currentVersion, "HDP3") || Objects.equals(currentVersion, "HDP2")) {
            return currentVersion;
        } else if (Objects.equals(currentVersion, "HDP7")) {
            // The label is the stack plus its major version, so stack HDP with major version 3
            // gives HDP3.
            boolean isHdp3Installed = clusterStackVersions.stream()
                    .filter(csv -> Objects.equals(csv.getState(), "INSTALLED"))
                    .map(csv -> csv.getStack() + csv.getMajorVersion())
                    .anyMatch(stackVersion -> Objects.equals(stackVersion, "HDP3"));
            // An HDP7 cluster with no INSTALLED HDP3 entry, including one with no INSTALLED
            // entries at all, falls back to HDP2.
            return isHdp3Installed? "HDP3": "HDP2";
        } else {
            throw new ApiException(String.format("Unknown current stack version!! sourceServerId: %d, clusterId: %s, currentStackVersion: %s", sourceServer.getId(), clusterId, currentVersion));
        }
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);
        return getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
    }

    /**
     * Takes the first CURRENT entry in the set's iteration order, so the order decides the result
     * when several are CURRENT. An empty set or no CURRENT entry throws ApiException naming the
     * server id and cluster.
     */
    private String getCurrentVersion(Long sourceServerId, String clusterId, Set<ClusterStackVersion> clusterStackVersions) {
        return clusterStackVersions.stream()
                .filter(csv -> Objects.equals(csv.getState(), "CURRENT"))
                .map(csv -> csv.getStack() + csv.getMajorVersion())
                .findFirst()
                .orElseThrow(() -> new ApiException(String.format("Missing current ambari stack!! sourceServerId: %d, clusterId: %s", sourceServerId, clusterId)));
    }

    /**
     * Returns the same stack label as getCurrentVersion, for example HDP3, not a full version
     * string.
     */
    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        // The key must parse into exactly three segments, which go to the client in order as its
        // last three arguments. Any other count throws ConfigPathParseException with the expected
        // count 3.
        var configPath = ConfigUtils.parseConfigPath(configPathKey);
        if (configPath.length != 3)
            throw new ConfigPathParseException(configPathKey, 3);
        return ambariClient.getConfigValue(sourceServer, clusterId, configPath[0], configPath[1], configPath[2]);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return ambariClient.getServerRuntimeVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        // A missing Kerberos entry falls back to an empty string, which is blank, so the result is
        // false. A matching name makes it true.
        var clusterServices = getClusterServices(sourceServer, clusterId);
        return !clusterServices.stream()
                .map(ClusterServiceInfo::getName)
                .filter(name -> Objects.equals(name, AmbariClient.KERBEROS_SERVICE))
                .findFirst()
                .orElse("")
                .isBlank();
    }
}
