/*
 * Routes each SourceClientService call to an implementation resolved through the plugin mechanism
 * inherited from PluginServiceProxy. If no plugin service is found, it falls back to a
 * DefaultSourceClientService built on a new DefaultCmClient. Every public method calls
 * getSourceClientService again and forwards its arguments and result unchanged, so each call
 * resolves its target afresh.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.DefaultSourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Spring prefers this bean when several SourceClientService beans qualify, so plain injection
 * points receive the proxy rather than a concrete implementation.
 */
@Primary
@Service
public class SourceClientServiceProxy extends PluginServiceProxy<SourceClientService> implements SourceClientService {

    /**
     * The interface type goes to the base class together with the context and selector, which
     * getPluginService then works with.
     */
    public SourceClientServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(SourceClientService.class, context, pluginServiceSelector);
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        return getSourceClientService().getSourceClusterNames(sourceServer);
    }

    /**
     * Nothing is cached here: each fallback builds a new service and client, so state held by the
     * default client does not carry over between calls. Only PluginServiceNotFoundException
     * triggers the fallback, and any other exception from the lookup reaches the caller.
     */
    private SourceClientService getSourceClientService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            return new DefaultSourceClientService(new DefaultCmClient());
        }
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
}
