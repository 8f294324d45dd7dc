/*
 * Exposes plugin sub-resources under /plugins: each locator method asks the JAX-RS ResourceContext
 * for an instance of the plugin resource class, then returns that instance to handle the rest of
 * the path.
 */
package com.wellerix.migration.cma.plugins;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.AM2CMResource;
import com.wellerix.migration.cma.plugins.pc.PCResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

@Tag(name = "Plugins")
@Path("/plugins")
@RestResource
public class PluginResource {

  @Context
  ResourceContext context;

  @Path("/am2cm")
  public AM2CMResource am2cmResource() {
    var resource = context.getResource(AM2CMResource.class);
    // The same injected context is handed to the sub-resource before it is returned.
    resource.setContext(context);
    return resource;
  }

  @Path("/l2pc")
  public PCResource pcResource() {
    var resource = context.getResource(PCResource.class);
    resource.setContext(context);
    return resource;
  }
}
