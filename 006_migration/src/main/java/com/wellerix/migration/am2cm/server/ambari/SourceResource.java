/*
 * REST entry point under /sources. A GET returns every stored source as a view, and /servers
 * delegates to SourceServerResource.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.ambari.servers.SourceServerResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;

@Tag(name = "Source")
@Path("/sources")
@RestResource
public class SourceResource {

    @Context
    ResourceContext context;

    private final SourceService sourceService;

    public SourceResource(SourceService sourceService) {
        this.sourceService = sourceService;
    }

    @GET
    public List<SourceView> getSources() {
        return SourceMapper.toSourceViews(sourceService.getSources());
    }

    /**
     * Without an HTTP method annotation, JAX-RS treats this as a sub-resource locator. The
     * instance comes from ResourceContext so its injections are applied, and the injected context
     * is handed on before the instance is returned.
     */
    @Path("/servers")
    public SourceServerResource sourceServerResource() {
        SourceServerResource resource = this.context.getResource(SourceServerResource.class);
        resource.setContext(context);
        return resource;
    }

}
