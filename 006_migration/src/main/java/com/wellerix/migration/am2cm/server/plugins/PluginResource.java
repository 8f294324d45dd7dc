/*
 * Serves as the root of the plugin REST tree: each method is a sub-resource locator that hands
 * requests under /plugins/am2cm or /plugins/l2pc to a plugin-specific resource.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.AM2CMResource;
import com.wellerix.migration.cma.plugins.pc.PCResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Path;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

@RestResource
@Path("/plugins")
@Tag(name = "Plugins")
public class PluginResource
{

    /**
     * Injected per request by JAX-RS and used to get sub-resource instances with their own
     * injections applied.
     */
    @Context
    ResourceContext context;

    @Path("/am2cm")
    public AM2CMResource am2cmResource()
    {
        // Passes the same ResourceContext on so the sub-resource can set itself up from the
        // current request's context.
        AM2CMResource am2CMResource  = context.getResource(AM2CMResource.class);
        am2CMResource.setContext(context);
        return am2CMResource;
    }

    @Path("/l2pc")
    public PCResource pcResource()
    {
        PCResource pcResource = context.getResource(PCResource.class);
        pcResource.setContext(context);
        return pcResource;
    }
}
