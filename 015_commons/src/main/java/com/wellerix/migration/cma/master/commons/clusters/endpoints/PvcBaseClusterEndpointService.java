/*
 * Abstract layer over BaseClusterEndpointService that adds no behavior of its own.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;

public abstract class PvcBaseClusterEndpointService extends BaseClusterEndpointService {
    protected PvcBaseClusterEndpointService(PluginDetailsProvider pluginDetailsProvider,
                                CmClient cmClient,
                                ClusterEndpointRepository clusterEndpointRepository,
                                ClusterClientService clusterClientService) {

        // Passes every dependency through unchanged, so concrete subclasses still must supply
        // getCmApiRestServer.
        super(pluginDetailsProvider, cmClient, clusterEndpointRepository, clusterClientService);
    }
}
