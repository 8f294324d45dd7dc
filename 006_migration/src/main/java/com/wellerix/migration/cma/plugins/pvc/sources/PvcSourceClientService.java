/*
 * Answers source-cluster queries for this plugin, mostly by passing the source server and cluster
 * id straight to the injected PvcCmClient. The current and source versions are a fixed label,
 * while the runtime, CM and Kerberos details come from the client. Cluster services are reduced to
 * name and type records, and config lookups require a path of exactly three segments.
 */
package com.wellerix.migration.cma.plugins.pvc.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class PvcSourceClientService extends BasePluginService implements SourceClientService, PluginService {
    /**
     * The single client used for every remote query in this service, supplied through the
     * constructor.
     */
    private final PvcCmClient pvcCmClient;

    public PvcSourceClientService(PluginDetailsProvider pluginDetailsProvider, PvcCmClient pvcCmClient) {
        super(pluginDetailsProvider);
        this.pvcCmClient = pvcCmClient;
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        return pvcCmClient.getClusterNames(sourceServer);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return pvcCmClient.getHostNames(sourceServer, clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        // Delegates to getCurrentVersion, so both methods return the same value and an override of
        // that method changes both.
        return getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        // Constant for any server and cluster id; neither argument is read.
        return "CDP_PVC_BASE";
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return pvcCmClient.getClouderaRuntimeVersion(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        // Each client service becomes a ClusterServiceInfo holding only name and type; collecting
        // into a Set merges entries that ClusterServiceInfo's equality treats as equal.
        return pvcCmClient.getClusterServices(sourceServer, clusterId)
                .stream()
                .map(service -> ClusterServiceInfo.builder()
                        .name(service.getName())
                        .type(service.getType())
                        .build())
                .collect(Collectors.toSet());
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer,
                                                 String clusterId,
                                                 String serviceName,
                                                 String componentName) {
        throw new NotImplementedException();
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);
        // The key must parse into exactly three segments; two or four segments throw
        // ConfigPathParseException carrying the expected count 3.
        if (configPath.length != 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }

        // The three segments are passed in order as the lookup path, and the final argument is
        // passed as null.
        return pvcCmClient.getConfigValue(sourceServer, clusterId, configPath[0], configPath[1], configPath[2], null);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return pvcCmClient.getCmVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        // Kerberos state comes from the client's info for this cluster.
        return pvcCmClient.getKerberosInfo(sourceServer, clusterId).isKerberized();
    }
}
