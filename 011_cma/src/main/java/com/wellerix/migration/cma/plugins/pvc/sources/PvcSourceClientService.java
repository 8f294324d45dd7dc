/*
 * Reads cluster information from a PVC source server. Almost every method hands its arguments
 * unchanged to a DefaultCDPSourceClientService, which is built in the constructor around the same
 * PvcCmClient that is injected here, so both paths share one client. Only getConfigValue talks to
 * the client directly: it splits a config path key into exactly three parts and asks the client
 * for that value using basic-auth connection details derived from the source server.
 */
package com.wellerix.migration.cma.plugins.pvc.sources;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDPSourceClientService;
import com.wellerix.migration.cma.commons.utils.ConfigUtils;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class PvcSourceClientService extends BasePluginService implements SourceClientService, PluginService {

    /**
     * Used directly only by getConfigValue. It is also the client the delegate below wraps.
     */
    private final PvcCmClient pvcCmClient;
    /**
     * Created here rather than injected, so it always uses this service's pvcCmClient.
     */
    private final DefaultCDPSourceClientService defaultCDPSourceClientService;

    public PvcSourceClientService(PluginDetailsProvider pluginDetailsProvider, PvcCmClient pvcCmClient) {
        super(pluginDetailsProvider);
        this.pvcCmClient = pvcCmClient;
        this.defaultCDPSourceClientService = new DefaultCDPSourceClientService(pvcCmClient);
    }

    /**
     * Like the lookups that follow, this passes sourceServer through to the delegate, along with
     * clusterId where the method takes one. Results and exceptions come from the delegate
     * unchanged.
     */
    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        return this.defaultCDPSourceClientService.getSourceClusterNames(sourceServer);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return this.defaultCDPSourceClientService.getSourceClusterHostNames(sourceServer, clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        return this.defaultCDPSourceClientService.getSourceVersion(sourceServer, clusterId);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        return this.defaultCDPSourceClientService.getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getRuntimeVersion(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        return this.defaultCDPSourceClientService.getClusterServices(sourceServer, clusterId);
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName,
                                                 String componentName) {
        // Service and component names are forwarded as given, with no translation between naming
        // schemes.
        return this.defaultCDPSourceClientService.getServiceComponentHosts(
                sourceServer,
                clusterId,
                serviceName,
                componentName);
    }

    /**
     * Resolves one configuration value by calling the CM client itself instead of going through
     * the delegate.
     */
    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);

        // Any key that does not parse into exactly three segments is rejected before any remote
        // call, and the exception reports the key and the expected count of 3.
        if (configPath.length != 3) {
            throw new ConfigPathParseException(configPathKey, 3);
        }

        // Builds a basic-auth REST server description from sourceServer on every call. It passes
        // the three path segments in parsed order, with null as the final argument.
        return pvcCmClient.getConfigValue(
                BasicAuthRestServerFactory.create(sourceServer),
                clusterId, configPath[0], configPath[1], configPath[2], null);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        // Takes only the server, not a cluster id, because this version is asked of the server as
        // a whole.
        return defaultCDPSourceClientService.getServerRuntimeVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.isClusterKerberized(sourceServer, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getHiveWarehouseDir(sourceServer, clusterId);
    }

    @Override
    public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getHiveMetastoreDatabasePassword(sourceServer, clusterId);
    }

    @Override
    public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getHBaseRootDir(sourceServer, clusterId);
    }

    @Override
    public String getClusterStatus(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getClusterStatus(sourceServer, clusterId);
    }

    @Override
    public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getSourceTypeId(sourceServer, clusterId);
    }

    @Override
    public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
        return defaultCDPSourceClientService.getClusterManagerLink(sourceServer, clusterId);
    }
}
