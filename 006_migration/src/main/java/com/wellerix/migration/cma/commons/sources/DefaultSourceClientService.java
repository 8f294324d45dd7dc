/*
 * Answers questions about a source server's clusters, mostly by delegating to one CmClient and
 * reshaping results where needed. Cluster services are mapped into ClusterServiceInfo values.
 * Config lookups first resolve a service type, and optionally a role type, into concrete names
 * before asking the client for the value. The version methods mix a fixed label with versions
 * reported by the client.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;

public class DefaultSourceClientService implements SourceClientService {

    private final CmClient cmClient;

    public DefaultSourceClientService(CmClient cmClient) {
        this.cmClient = cmClient;
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        return cmClient.getClusterNames(sourceServer);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return cmClient.getHostNames(sourceServer, clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // Returns the same value as getCurrentVersion, so changing that method changes both.
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        // A fixed label, independent of the server and cluster arguments. Nothing here contacts
        // the CmClient.
        return "CDH";
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return cmClient.getClouderaRuntimeVersion(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        // Each service the client reports becomes a ClusterServiceInfo with only its name and type
        // copied. Results go into a Set, so order is not kept.
        return cmClient.getClusterServices(sourceServer, clusterId).stream()
                .map(service -> ClusterServiceInfo.builder()
                        .name(service.getName())
                        .type(service.getType())
                        .build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        throw new NotImplementedException();
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        // Parts: service type, optional role type, config key
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);
        // Up to three parts are accepted. Two parts mean service type plus key, and three add a
        // role type in the middle. For example, parts [A, B, C] resolve the service of type A,
        // then its first role of type B, then read key C.
        if (configPath.length > 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }
        // Throws ApiException when the cluster id or the service type is not found in the server's
        // cluster list.
        String serviceName = SourceServiceUtils.findServiceNameByType(sourceServer, clusterId, configPath[0]);
        String roleName = null;
        if (configPath.length == 3) {
            roleName = cmClient.getServiceRoles(sourceServer, clusterId, serviceName).stream()
                    .filter(role -> Objects.equals(role.getType(), configPath[1]))
                    .findFirst()
                    .map(RolesResponse.Role::getName)
                    .orElseThrow(() -> new ApiException(String.format("ServiceRole not found with type %s", configPath[1])));
        }
        // The key is always the last part, whether or not a role part sits before it.
        String configKey = configPath[configPath.length - 1];

        return cmClient.getConfigValue(sourceServer, clusterId, serviceName, roleName, configKey, null);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return cmClient.getCmVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        return cmClient.getKerberosInfo(sourceServer, clusterId).isKerberized();
    }
}
