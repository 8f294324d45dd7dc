/*
 * Exposes SourceClientService as a Spring bean that holds no source-client logic of its own. Every
 * method passes its arguments unchanged to the object returned by getPluginService() from
 * PluginServiceProxy and returns that object's result as is. The base class is given the
 * SourceClientService interface type, the application Context and the PluginServiceSelector, and
 * the choice of which implementation answers a call rests with it. Because the class is marked
 * @Primary, Spring injects it wherever one SourceClientService is wanted and several candidates
 * exist; SourceClusterService and SourceServerService reach the source cluster through it.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.sources.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class SourceClientServiceProxy extends PluginServiceProxy<SourceClientService> implements SourceClientService {
    /**
     * Passing SourceClientService.class tells the base class which service interface to look up;
     * both other arguments come from Spring injection.
     */
    public SourceClientServiceProxy(Context context,
                                    PluginServiceSelector pluginServiceSelector) {
        super(SourceClientService.class, context, pluginServiceSelector);
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer server) {
        // Each method calls getPluginService() again rather than keeping the result in a field of
        // this class, so no delegate is held here between calls.
        return getPluginService().getSourceClusterNames(server);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer server,
                                                 String sourceClusterName) {
        return getPluginService().getSourceClusterHostNames(server,
                sourceClusterName);
    }

    @Override
    public String getSourceVersion(SourceServer server, String sourceClusterName) {
        return getPluginService().getSourceVersion(server, sourceClusterName);
    }

    @Override
    public String getCurrentVersion(SourceServer server,
                                    String sourceClusterName) {
        return getPluginService().getCurrentVersion(server, sourceClusterName);
    }

    @Override
    public String getRuntimeVersion(SourceServer server,
                                    String sourceClusterName) {
        return getPluginService().getRuntimeVersion(server, sourceClusterName);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer server,
                                                      String clusterName) {
        return getPluginService().getClusterServices(server, clusterName);
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer server,
                                                 String sourceClusterName,
                                                 String serviceName,
                                                 String componentName) {
        return getPluginService().getServiceComponentHosts(server,
                sourceClusterName, serviceName, componentName);
    }

    /**
     * The value is returned as Object exactly as the delegate produced it, so callers must cast it
     * to the type they expect for that key.
     */
    @Override
    public Object getConfigValue(SourceServer server,
                                 String sourceClusterName,
                                 String configPathKey) {
        return getPluginService().getConfigValue(server, sourceClusterName,
                configPathKey);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return getPluginService().getServerRuntimeVersion(sourceServer);
    }
}
