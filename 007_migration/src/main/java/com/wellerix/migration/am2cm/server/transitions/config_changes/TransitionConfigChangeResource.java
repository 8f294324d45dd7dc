/*
 * JAX-RS resource that reads the transition id from the "id" path parameter. GET lists the stored
 * config changes for that transition through TransitionConfigChangeService. POST hands the request
 * body to the same service, which saves the change and applies it to the ini files.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.config_changes.domain.TransitionConfigChange;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;

@RestResource
public class TransitionConfigChangeResource {
    @PathParam("id")
    Long transitionId;

    private final TransitionConfigChangeService configChangeService;

    public TransitionConfigChangeResource(TransitionConfigChangeService configChangeService) {
        this.configChangeService = configChangeService;
    }

    @GET
    public List<TransitionConfigChange> getTransitionConfigChanges() {
        return this.configChangeService.getTransitionConfigChanges(transitionId);
    }

    /**
     * The POST path does not read the transitionId field; the service uses the transition id
     * carried inside the body.
     */
    @POST
    public TransitionConfigChange executeTransitionConfigChange(TransitionConfigChange transitionConfigChanges) {
        return this.configChangeService
                .executeTransitionConfigChange(transitionConfigChanges);
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
