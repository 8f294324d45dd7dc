/*
 * Routes transition-scoped configuration requests to sub-resources. Each locator takes the
 * transition id from the URL and obtains the sub-resource from the JAX-RS ResourceContext, so its
 * dependencies are injected. It stores the id on the sub-resource before returning it, so every
 * later call on that sub-resource works on that transition.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.TransitionConfigResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.TransitionConfigChangeResource;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

@RestResource
public class AM2CMResource {
  /**
   * Must match the {id} template in both paths below, or the path parameter binds to null.
   */
  public static final String TRANSITION_ID = "id";
  @Context
  ResourceContext context;

  @Path("/transitions/{id}/config-changes")
  public TransitionConfigChangeResource transitionConfigChangesResource(@PathParam(TRANSITION_ID) Long transitionId) {
    TransitionConfigChangeResource transitionConfigChangeResource = context.getResource(TransitionConfigChangeResource.class);
    transitionConfigChangeResource.setTransitionId(transitionId);
    return transitionConfigChangeResource;
  }

  @Path("/transitions/{id}/configs")
  public TransitionConfigResource transitionConfigResource(@PathParam(TRANSITION_ID) Long transitionId) {
    TransitionConfigResource transitionConfigResource = context.getResource(TransitionConfigResource.class);
    transitionConfigResource.setTransitionId(transitionId);
    return transitionConfigResource;
  }

  public void setContext(ResourceContext context) {
    this.context = context;
  }
}
