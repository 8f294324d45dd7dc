/*
 * Routes /transitions/{id}/configs and /transitions/{id}/config-changes to sub-resources. Each
 * locator takes a sub-resource instance from the JAX-RS ResourceContext, stores the path id on it
 * and returns it, so the rest of the request path is matched against that instance.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.TransitionConfigResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.TransitionConfigChangeResource;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
public class AM2CMResource {

    public static final String TRANSITION_ID = "id";

    /**
     * Must be set before a locator runs; with a null context both methods fail.
     */
    @Setter
    ResourceContext context;

    @Path("/transitions/{id}/config-changes")
    public TransitionConfigChangeResource transitionConfigChangesResource(@PathParam(TRANSITION_ID) Long transitionId) {
        final TransitionConfigChangeResource resource = context.getResource(TransitionConfigChangeResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/transitions/{id}/configs")
    public TransitionConfigResource transitionConfigResource(@PathParam(TRANSITION_ID) Long transitionId) {
        final TransitionConfigResource resource = context.getResource(TransitionConfigResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }
}
