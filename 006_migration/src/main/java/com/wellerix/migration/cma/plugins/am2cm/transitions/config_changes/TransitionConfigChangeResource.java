/*
 * Exposes a transition's config changes over REST. A GET lists the stored changes for the
 * transition whose id comes from the path, and a POST passes a submitted change to the service,
 * which saves it and applies it.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.TransitionConfigChange;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;

@RestResource
public class TransitionConfigChangeResource {

  /**
   * Filled from the "id" path segment or through setTransitionId, and used only by the GET.
   */
  @PathParam(value = "id")
  Long transitionId;

  private final TransitionConfigChangeService configChangeService;

  public TransitionConfigChangeResource(TransitionConfigChangeService configChangeService) {
    this.configChangeService = configChangeService;
  }

  @GET
  public List<TransitionConfigChange> getTransitionConfigChanges() {
    return configChangeService.getTransitionConfigChanges(transitionId);
  }

  @POST
  public TransitionConfigChange executeTransitionConfigChange(
      TransitionConfigChange transitionConfigChanges) {
    // The service checks the body's own transition id against the current transition, not this
    // path id.
    return configChangeService.executeTransitionConfigChange(transitionConfigChanges);
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
