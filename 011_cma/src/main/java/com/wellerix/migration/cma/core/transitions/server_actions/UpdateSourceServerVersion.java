package com.wellerix.migration.cma.core.transitions.server_actions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.core.transitions.TransitionService;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Post action that refreshes the transition context and records the source server's current
 * runtime version.
 */
@Component
public class UpdateSourceServerVersion implements TransitionServerAction {

  private final SourceClientService sourceClientService;
  private final TransitionService transitionService;

  public UpdateSourceServerVersion(SourceClientService sourceClientService, TransitionService transitionService) {
    this.sourceClientService = sourceClientService;
    this.transitionService = transitionService;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_ACTION;
  }


  /**
   * Updates the source server version associated with the given transition.
   *
   * <p>This method retrieves the current runtime version of the source server
   * from the {@link SourceClientService} and sets it on the source server.
   */
  @Override
  @Transactional
  public void performServerAction(Long transitionId, Long transitionStepId) {
    Transition transition = transitionService.getTransition(transitionId);

    transitionService.updateTransitionContext(transition);

    // Read from the live source server, so the stored value follows what the server reports now.
    String sourceServerVersion = sourceClientService.getServerRuntimeVersion(transition.getSourceServer());
    // The version is only set on the object; this method makes no explicit save call.
    transition.getSourceServer().setVersion(sourceServerVersion);
  }
}
