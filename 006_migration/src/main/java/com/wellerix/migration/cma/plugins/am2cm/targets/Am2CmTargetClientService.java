/*
 * Answers target-cluster queries for this plugin by passing each call to a
 * DefaultTargetClientService built over the injected CmClient. Only the API version lookup
 * differs: a version already set on the target server is used as it is, and the cluster manager is
 * asked only when that value is blank.
 */
package com.wellerix.migration.cma.plugins.am2cm.targets;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.DefaultTargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class Am2CmTargetClientService extends BasePluginService implements TargetClientService, PluginService {

    /**
     * Created in the constructor rather than injected, so this instance uses the same CmClient
     * this bean received.
     */
    private final DefaultTargetClientService defaultTargetClientService;

    public Am2CmTargetClientService(PluginDetailsProvider pluginDetailsProvider, CmClient cmClient) {
        super(pluginDetailsProvider);
        this.defaultTargetClientService = new DefaultTargetClientService(cmClient);
    }

    @Override
    public String getApiVersion(final TargetServer targetServer) {
        // isNotBlank treats null, empty and whitespace-only versions alike, so any of them falls
        // through to the remote lookup.
        if (StringUtils.isNotBlank(targetServer.getApiVersion())) {
            return targetServer.getApiVersion();
        }
        return defaultTargetClientService.getApiVersion(targetServer);
    }

    @Override
    public Set<String> getClusterNames(final TargetServer targetServer) {
        return defaultTargetClientService.getClusterNames(targetServer);
    }

    @Override
    public Set<String> getHostNames(final TargetServer targetServer, final String clusterId) {
        return defaultTargetClientService.getHostNames(targetServer, clusterId);
    }

    @Override
    public Set<String> getClusterServices(TargetServer targetServer, String clusterId) {
        return defaultTargetClientService.getClusterServices(targetServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
        return defaultTargetClientService.getRuntimeVersion(targetServer, clusterId);
    }
}
