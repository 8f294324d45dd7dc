/*
 * Adapts an Ambari-backed source cluster to the generic source client contract by forwarding most
 * queries to the injected AmbariClient. It reshapes some answers on the way: service names become
 * service info records, and versions are built from the cluster's stack version list. Each version
 * query fetches the stack versions from the client again rather than keeping them between calls.
 * Unknown or missing version data ends in an ApiException, and a malformed config path ends in a
 * ConfigPathParseException.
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
        // The client returns plain service names, so each name fills both the name and the type of
        // its ClusterServiceInfo; collecting into a set drops any records that compare equal.
        return ambariClient.getClusterServices(sourceServer, clusterId).stream()
                .map(serviceName -> ClusterServiceInfo.builder().name(serviceName).type(serviceName).build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        return ambariClient.getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // The one fetched set feeds both the current-version lookup and the installed-version
        // check below, so both read the same snapshot.
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);

        String currentVersion = getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
        if (Objects.equals(currentVersion, "HDP3") || Objects.equals(currentVersion, "HDP2")) {
            // A current stack of HDP2 or HDP3 is returned unchanged as the source version.
            return currentVersion;
        } else if (Objects.equals(currentVersion, "HDP7")) {
            // if hdp3 is installed version info is hdp3, otherwise hdp2
            boolean isHdp3Installed = clusterStackVersions.stream()
                    .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "INSTALLED"))
                    .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                    .anyMatch(stackVersion -> Objects.equals(stackVersion, "HDP3"));
            // With HDP7 current, the source version falls back to the older stack still installed:
            // an INSTALLED entry whose stack "HDP" and major version 3 join to "HDP3" gives
            // "HDP3", and anything else, including no INSTALLED entries, gives "HDP2".
            return isHdp3Installed ? "HDP3" : "HDP2";

        } else {
            // Any other current stack, such as "HDP4", is not a source version this method can
            // map, so it fails with the server id and cluster in the message.
            throw new ApiException(String.format("Unknown current stack version!! sourceServerId: %d, clusterId: %s, currentStackVersion: %s",
                    sourceServer.getId(), clusterId, currentVersion));
        }
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(sourceServer, clusterId);

        return getCurrentVersion(sourceServer.getId(), clusterId, clusterStackVersions);
    }

    /**
     * Builds the version label by joining the stack name and major version of an entry in state
     * CURRENT, so stack "HDP" with major version 7 gives "HDP7". If several entries are CURRENT,
     * findFirst takes whichever the set's iteration order reaches first. If none is CURRENT, it
     * throws an ApiException.
     */
    private String getCurrentVersion(Long sourceServerId, String clusterId, Set<ClusterStackVersion> clusterStackVersions) {
        return clusterStackVersions.stream()
                .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), "CURRENT"))
                .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                .findFirst().orElseThrow(() ->
                        new ApiException(String.format("Missing current ambari stack!! sourceServerId: %d, clusterId: %s", sourceServerId, clusterId))
                );
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        // The runtime version is the same stack-plus-major-version label as the current version.
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);
        // The key must split into exactly three parts, which are passed on as the three config
        // path arguments; any other count is rejected before the client is called.
        if (configPath.length != 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }

        return ambariClient.getConfigValue(sourceServer, clusterId, configPath[0], configPath[1], configPath[2]);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return ambariClient.getServerRuntimeVersion(sourceServer);
    }

}
