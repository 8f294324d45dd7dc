/*
 * Routes requests under /plugins/am2cm to an AM2CMResource sub-resource obtained from the JAX-RS
 * resource context.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.AM2CMResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Path;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

@RestResource
@Tag(name = "Plugins")
@Path("/plugins")
public class PluginResource {

    @Context
    ResourceContext context;

    @Path("/am2cm")
    public AM2CMResource am2cmResource() {
        // getResource has the JAX-RS runtime create and inject the instance, rather than building
        // it with new.
        AM2CMResource resource = context.getResource(AM2CMResource.class);
        // Passes the same context to the sub-resource before the runtime hands it the rest of the
        // path.
        resource.setContext(context);
        return resource;
    }
}
