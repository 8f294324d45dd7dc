/*
 * REST endpoint, restricted to one role, that returns the creation events of the latest transition
 * for a source cluster. It takes the server and cluster ids from query parameters and passes them
 * straight to the service, which does the lookup and filtering.
 */
package com.wellerix.migration.cma.core.transitions.event_logs;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

import java.util.List;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TransitionCreationEventResource {
    @Context
    ResourceContext context;

    private final TransitionCreationEventService transitionCreationEventService;

    public TransitionCreationEventResource(TransitionCreationEventService transitionCreationEventService) {
        this.transitionCreationEventService = transitionCreationEventService;
    }

    /**
     * A missing query parameter arrives as null and is passed on unchanged inside the cluster key
     * used for the lookup.
     */
    @GET
    public List<TransitionCreationEvent> getTransitionCreationSteps(
            @QueryParam("sourceServerId") Long sourceServerId,
            @QueryParam("sourceClusterId") String sourceClusterId) {
        return transitionCreationEventService.getTransitionCreationEvents(sourceServerId, sourceClusterId);
    }
}
