/*
 * Serves the /targets REST endpoint: a GET lists all targets as TargetView objects, and /servers
 * is a sub-resource locator. The locator obtains TargetServerResource from the injected JAX-RS
 * ResourceContext, so the container builds and injects it. It then hands the resource the same
 * context before returning it.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.cm.servers.TargetServerResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

@Tag(name = "Target")
@Path("/targets")
@RestResource
public class TargetResource {
    @Context
    ResourceContext context;

    private final TargetService targetService;

    public TargetResource(TargetService targetService) {
        this.targetService = targetService;
    }

    @GET
    public List<TargetView> getTargets() {
        return TargetMapper.toTargetViews(targetService.getTargets());
    }

    @Path("/servers")
    public TargetServerResource targetServerResource() {
        TargetServerResource resourceContext = context.getResource(TargetServerResource.class);
        resourceContext.setContext(context);
        return resourceContext;
    }
}
