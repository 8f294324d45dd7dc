/*
 * Serves GET requests from callers with ROLE_CMA_MIGRATOR, returning the creation-progress events
 * of one cluster's newest transition. The service picks the events and the mapper turns the
 * entities into view records.
 */
package com.wellerix.migration.cma.master.core.transitions.event_logs;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

import java.util.List;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ExecutionCreationEventResource {

    @Context
    ResourceContext context;

    private final TransitionCreationEventService transitionCreationEventService;

    public ExecutionCreationEventResource(TransitionCreationEventService transitionCreationEventService) {
        this.transitionCreationEventService = transitionCreationEventService;
    }

    /**
     * The service folds both query parameters into one ClusterPK, and a parameter left out arrives
     * as null. A cluster with no events yields an empty JSON array.
     */
    @GET
    public List<ExecutionCreationEventView> getExecutionCreationEvents(@QueryParam("serverId") Long serverId,
                                                                       @QueryParam("clusterId") String clusterId) {
        return TransitionCreationEventMapper.toExecutionCreationEventViews(transitionCreationEventService.getTransitionCreationEvents(serverId, clusterId));
    }
}
