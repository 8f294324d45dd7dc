/*
 * Sub-resource locator under /plugins for callers with ROLE_CMA_MIGRATOR: /plugins/l2pc hands the
 * request to a PCResource taken from the JAX-RS ResourceContext, and that resource gets the same
 * context before it is returned.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.transitions.PCResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

@Tag(name = "Plugins")
@Path("/plugins")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class PluginResource {

  @Context
  ResourceContext context;

  @Path("/l2pc")
  public PCResource pcResource() {
    var resource = context.getResource(PCResource.class);
    resource.setContext(context);
    return resource;
  }

}
