/*
 * Exposes TargetClientService as the primary Spring bean and forwards each call to a delegate
 * chosen through the inherited plugin lookup. Every method first resolves the delegate via
 * getTargetClientService and then passes its arguments through unchanged. The same request
 * therefore reaches a plugin when one is found and a default client otherwise. No state is kept
 * between calls, and the delegate is resolved anew on every call.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.targets.DefaultTargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TargetClientServiceProxy extends PluginServiceProxy<TargetClientService>
        implements TargetClientService {


    public TargetClientServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(TargetClientService.class, context, pluginServiceSelector);
    }

    @Override
    public String getApiVersion(TargetServer targetServer) {
        return getTargetClientService().getApiVersion(targetServer);
    }

    /**
     * Returns the plugin service for the current context. When the lookup throws
     * PluginServiceNotFoundException, it builds a DefaultTargetClientService over a fresh
     * DefaultCmClient instead, so a new fallback object is created on each call.
     */
    private TargetClientService getTargetClientService() {

        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            return new DefaultTargetClientService(new DefaultCmClient());
        }
    }

    @Override
    public Set<String> getClusterNames(TargetServer targetServer) {
        return getTargetClientService().getClusterNames(targetServer);
    }

    @Override
    public Set<String> getHostNames(TargetServer targetServer, String clusterName) {
        return getTargetClientService().getHostNames(targetServer, clusterName);
    }

    @Override
    public Set<String> getClusterServices(TargetServer targetServer, String clusterId) {
        return getTargetClientService().getClusterServices(targetServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterName) {
        return getTargetClientService().getRuntimeVersion(targetServer, clusterName);
    }

    @Override
    public String getEnvironmentName(TargetServer targetServer, String clusterName) {
        return getTargetClientService().getEnvironmentName(targetServer, clusterName);
    }

}
