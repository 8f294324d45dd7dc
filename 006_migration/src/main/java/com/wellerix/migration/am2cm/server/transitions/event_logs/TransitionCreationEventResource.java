/*
 * Serves transition creation events on a JAX-RS GET endpoint, passing the sourceServerId and
 * sourceClusterId query parameters straight to the service, which returns only the events of the
 * newest retry.
 */
package com.wellerix.migration.am2cm.server.transitions.event_logs;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

/**
 * Resource class for transition creation events.
 */
@RestResource
public class TransitionCreationEventResource {

  @Context
  ResourceContext context;
  private final TransitionCreationEventService transitionCreationEventService;

  public TransitionCreationEventResource(TransitionCreationEventService transitionCreationEventService) {
    this.transitionCreationEventService = transitionCreationEventService;
  }

  /**
   * Returns the transition creation events.
   *
   * @return - transition creation events
   */
  @GET
  public List<TransitionCreationEvent> getTransitionCreationSteps(
          @QueryParam("sourceServerId") Long sourceServerId,
          @QueryParam("sourceClusterId") String sourceClusterId) {
    // A missing query parameter arrives as null and goes into the cluster key as is, since nothing
    // is checked here.
    return transitionCreationEventService.getTransitionCreationEvents(sourceServerId, sourceClusterId);
  }
}
