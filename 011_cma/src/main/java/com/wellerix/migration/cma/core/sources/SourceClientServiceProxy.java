/*
 * Spring proxy that exposes SourceClientService and forwards every call to a delegate chosen at
 * call time. Each public method calls getSourceClientService, which asks the inherited
 * getPluginService for the plugin implementation. If no plugin id or plugin service is found, it
 * builds a DefaultSourceClientService for the source type held in the shared Context. The delegate
 * is looked up again on every call, so nothing is cached between calls, and results come straight
 * from whichever implementation was picked.
 */
package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.DefaultSourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sources.SourceTypeIdNotFoundException;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class SourceClientServiceProxy extends PluginServiceProxy<SourceClientService>
        implements SourceClientService {

    public SourceClientServiceProxy(Context context,
                                    PluginServiceSelector pluginServiceSelector,
                                    InstanceServiceSelector instanceServiceSelector) {
        // Hands the interface class, the context and both selectors to the base proxy;
        // getPluginService and the context field used below come from it.
        super(SourceClientService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        // Like every method below, this delegates unchanged; the proxy adds no checks, caching or
        // error handling of its own.
        return getSourceClientService().getSourceClusterNames(sourceServer);
    }

    /**
     * Returns the plugin delegate when one resolves. Only the two not-found exceptions trigger the
     * fallback, so any other exception from getPluginService reaches the caller unchanged.
     */
    private SourceClientService getSourceClientService() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            // No plugin service available: fall back to the default client for the current source type
            return new DefaultSourceClientService(getSourceTypeId());
        }
    }

    /**
     * Reads the source type from the context's source context for the fallback client. A null type
     * throws SourceTypeIdNotFoundException instead of building a default client with no type.
     * Unlike the public two-argument overload, this method never asks a client service.
     */
    SourceTypeId getSourceTypeId() {
        SourceTypeId sourceTypeId = this.context.getSourceContext().getSourceTypeId();
        if (sourceTypeId == null) {
            throw new SourceTypeIdNotFoundException("SourceTypeId is NULL in the SourceContext");
        }
        return sourceTypeId;
    }
    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getSourceClusterHostNames(sourceServer, clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getSourceVersion(sourceServer, clusterId);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getRuntimeVersion(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getClusterServices(sourceServer, clusterId);
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        return getSourceClientService().getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName);
    }

    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        // Returns Object, so the delegate decides what type of value comes back for configPathKey.
        return getSourceClientService().getConfigValue(sourceServer, clusterId, configPathKey);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return getSourceClientService().getServerRuntimeVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().isClusterKerberized(sourceServer, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getHiveWarehouseDir(sourceServer, clusterId);
    }

    /**
     * The password is returned exactly as the delegate gives it; no masking is applied here.
     */
    @Override
    public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getHiveMetastoreDatabasePassword(sourceServer, clusterId);
    }

    @Override
    public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getHBaseRootDir(sourceServer, clusterId);
    }

    @Override
    public String getClusterStatus(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getClusterStatus(sourceServer, clusterId);
    }

    /**
     * Asks the resolved client for the cluster's type, unlike the package-private no-argument
     * overload, which reads the type from the context.
     */
    @Override
    public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getSourceTypeId(sourceServer, clusterId);
    }

    @Override
    public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
        return getSourceClientService().getClusterManagerLink(sourceServer, clusterId);
    }
}
