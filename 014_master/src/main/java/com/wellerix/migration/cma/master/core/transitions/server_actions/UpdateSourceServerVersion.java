/*
 * Post-action that, in one transaction, loads the transition, refreshes its context, asks the
 * cluster client for the source server's runtime version and writes that version onto the
 * transition's source server object.
 */
package com.wellerix.migration.cma.master.core.transitions.server_actions;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class UpdateSourceServerVersion implements TransitionServerAction {

  private final ClusterClientService clusterClientService;
  private final TransitionService transitionService;


  public UpdateSourceServerVersion(ClusterClientService clusterClientService, TransitionService transitionService) {
    this.clusterClientService = clusterClientService;
    this.transitionService = transitionService;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_ACTION;
  }

  @Override
  @Transactional
  public void performServerAction(Long transitionId, Long transitionStepId) {
    Transition transition = transitionService.getTransition(transitionId);
    transitionService.updateTransitionContext(transition);
    String sourceServerVersion = clusterClientService.getServerRuntimeVersion(transition.getSourceServer());
    transition.getSourceServer().setVersion(sourceServerVersion);
  }

}
