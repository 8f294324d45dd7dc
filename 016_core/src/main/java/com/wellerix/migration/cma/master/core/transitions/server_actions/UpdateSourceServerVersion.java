/*
 * Runs as a post-action on a transition. It loads the transition and refreshes its context, then
 * asks the cluster client for the source server's runtime version. It writes that version onto the
 * transition's source server object. No repository save is called here, so the value is only set
 * on the loaded object within the transaction.
 */
package com.wellerix.migration.cma.master.core.transitions.server_actions;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Fetches the runtime version of the source server through the cluster client and sets it on the transition's
 * source server. This server action is a POST_ACTION.
 */
@Component
public class UpdateSourceServerVersion implements TransitionServerAction {
    private final ClusterClientService clusterClientService;
    private final TransitionService transitionService;

    public UpdateSourceServerVersion(ClusterClientService clusterClientService, TransitionService transitionService) {
        this.clusterClientService = clusterClientService;
        this.transitionService = transitionService;
    }

    /**
     * Tells whatever dispatches server actions by type that this action is a post-action.
     */
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    @Transactional
    public void performServerAction(Long transitionId, Long transitionStepId) {
        Transition transition = transitionService.getTransition(transitionId);
        // The context is refreshed before the cluster client reads the source server from this
        // same transition object.
        transitionService.updateTransitionContext(transition);
        String sourceServerVersion = clusterClientService.getServerRuntimeVersion(transition.getSourceServer());
        transition.getSourceServer().setVersion(sourceServerVersion);
    }
}
