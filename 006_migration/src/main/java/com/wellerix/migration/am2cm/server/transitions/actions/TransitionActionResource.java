package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;

/**
 * A resource for dealing with transition step actions.
 */
@RestResource
public class TransitionActionResource {
  /**
   * Must be set through setTransitionId before either endpoint is called. Both endpoints pass it
   * on unchecked.
   */
  private Long transitionId;
  private final TransitionActionService transitionActionService;

  public TransitionActionResource(TransitionActionService transitionActionService) {
    this.transitionActionService = transitionActionService;
  }

  /**
   * Performs an action on a transition step, maybe end in triggering a new action.
   *
   * @param request the request object
   * @return the response object
   */
  @POST
  public TransitionActionResponse performAction(TransitionActionRequest request) {
    // clearQueue is true here, so a user START or RESTART drops every queued action of the
    // transition before queuing its own.
    return transitionActionService.performUserAction(transitionId, request, true);
  }

  /**
   * Gets all the actions that were triggered for the associated transition.
   *
   * @return a list of transition actions
   */
  @GET
  public List<TransitionAction> getTransitionActions() {
    return transitionActionService.getTransitionActions(transitionId);
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
