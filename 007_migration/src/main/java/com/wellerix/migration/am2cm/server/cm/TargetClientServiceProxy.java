/*
 * Exposes the target-server client operations as a Spring service that forwards every call to the
 * TargetClientService implementation returned by the inherited getPluginService(). Callers
 * therefore depend on one bean, while the base class picks the implementation that actually runs.
 * Each method passes its arguments through unchanged and returns the delegate's result as is.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Marked primary so that Spring injects this proxy wherever a TargetClientService is required and
 * more than one candidate bean exists.
 */
@Primary
@Service
public class TargetClientServiceProxy extends PluginServiceProxy<TargetClientService> implements TargetClientService {
    public TargetClientServiceProxy(Context context,
                                    PluginServiceSelector pluginServiceSelector) {
        // The base class gets the interface class, the context and the selector, and uses them to
        // resolve the delegate returned by getPluginService().
        super(TargetClientService.class, context, pluginServiceSelector);
    }

    @Override
    public String getApiVersion(TargetServer targetServer) {
        return getPluginService().getApiVersion(targetServer);
    }

    @Override
    public Set<String> getClusterNames(TargetServer targetServer) {
        return getPluginService().getClusterNames(targetServer);
    }

    @Override
    public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
        return getPluginService().getHostNames(targetServer, clusterId);
    }

    @Override
    public Set<String> getClusterServices(TargetServer targetServer, String clusterId) {
        return getPluginService().getClusterServices(targetServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
        return getPluginService().getRuntimeVersion(targetServer, clusterId);
    }
}
