/*
 * Exposes source servers over JAX-RS under /sources/servers: list, read, create, update and delete
 * each delegate to SourceServerService and answer with views built by SourceMapper. Requests under
 * /{id}/clusters are handed to a SourceClusterResource bound to that server id.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.ambari.SourceMapper;
import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Tag(name = "Source")
@Path("/sources/servers")
@RestResource
public class SourceServerResource {
    /**
     * Injected by JAX-RS and used only to obtain SourceClusterResource instances with their own
     * injection done.
     */
    @Context
    ResourceContext context;

    private final SourceServerService sourceServerService;

    public SourceServerResource(SourceServerService sourceServerService) {
        this.sourceServerService = sourceServerService;
    }

    @GET
    public List<SourceServerView> getSourceServers() {
        return SourceMapper.toSourceServerViews(sourceServerService.getSourceServers());
    }

    @GET
    @Path("/{id}")
    public SourceServerView getSourceServer(@PathParam("id") Long id) {
        return SourceMapper.toSourceServerView(sourceServerService.getSourceServer(id));
    }

    /**
     * Answers 201 with the stored server mapped to a view, so the generated id reaches the client.
     */
    @POST
    public Response createSourceServer(SourceServerView sourceServerView) {
        return Response
                .status(Response.Status.CREATED)
                .entity(SourceMapper.toSourceServerView(
                        sourceServerService.createSourceServer(sourceServerView)))
                .build();
    }

    /**
     * The id comes from the body, not the path; when it is missing or unknown the service creates
     * a new server, yet the response is still 200.
     */
    @PUT
    public Response updateSourceServer(SourceServerView sourceServerView) {
        return Response
                .status(Response.Status.OK)
                .entity(SourceMapper.toSourceServerView(
                        sourceServerService.updateSourceServer(sourceServerView)))
                .build();
    }

    @DELETE
    @Path("/{id}")
    public Response deleteSourceServer(@PathParam("id") Long id) {
        sourceServerService.deleteSourceServer(id);
        // Answers 200 with no body; an unknown id ends in SourceServerNotFoundException from the
        // service.
        return Response.status(Response.Status.OK).build();
    }

    /**
     * Sub-resource locator: having no HTTP method annotation, it returns the object that handles
     * the rest of the path, so GET /sources/servers/5/clusters/c1 reaches
     * SourceClusterResource.get("c1") with server id 5.
     */
    @Path("/{id}/clusters")
    public SourceClusterResource sourceClustersResource(@PathParam("id") Long sourceServerId) {
        SourceClusterResource resource = context.getResource(SourceClusterResource.class);
        // The server id must be set before returning, since the sub-resource has no path parameter
        // of its own for it.
        resource.setSourceServerId(sourceServerId);
        return resource;
    }
}
