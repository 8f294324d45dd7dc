/*
 * Supplies extra transition data by registering a classic cluster for each transition. It forwards
 * the transition's source server and source cluster id, together with its target server and target
 * cluster id, to PCClassicClusterService. It reads nothing else from the transition and returns
 * nothing.
 */
package com.wellerix.migration.cma.plugins.pc.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.plugins.pc.ccm.PCClassicClusterService;

import org.springframework.stereotype.Service;

@Service
public class PCTransitionExtensionService
        extends BasePluginService
        implements TransitionExtensionService, PluginService {
    private final PCClassicClusterService pcClassicClusterService;

    public PCTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider,
                                        PCClassicClusterService pcClassicClusterService) {
        super(pluginDetailsProvider);
        this.pcClassicClusterService = pcClassicClusterService;
    }

    @Override
    public void generateAdditionalData(Transition transition) {
        // Arguments go in pairs: source server with its cluster id, then target server with its
        // cluster id. Both ids come straight from the transition without checks.
        pcClassicClusterService.createClassicCluster(
                transition.getSourceServer(),
                transition.getSourceClusterId(),
                transition.getTargetServer(),
                transition.getTargetClusterId());
    }
}
