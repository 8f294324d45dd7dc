/*
 * JAX-RS endpoints under /cm/servers that read, update and delete CM servers. Each method
 * delegates to CmServerService and converts the returned entity to a view with CmMapper before
 * wrapping it in a 200 response. Clusters of a server are reached through a sub-resource at
 * /{id}/clusters.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServerNotFoundException;
import com.wellerix.migration.am2cm.server.cm.CmMapper;
import com.wellerix.migration.am2cm.server.cm.clusters.CmClusterResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Tag(name = "CM")
@Path("/cm/servers")
@RestResource
public class CmServerResource {

    @Context
    ResourceContext context;

    private final CmServerService cmServerService;

    public CmServerResource(CmServerService cmServerService) {
        this.cmServerService = cmServerService;
    }

    /**
     * Looks up the server by the ambariServerId query parameter. Only
     * AmbariServerNotFoundException is turned into a 400 response carrying its message; other
     * exceptions propagate unchanged.
     */
    @GET
    public Response getCmServerByAmbariServer(@QueryParam("ambariServerId") Long ambariServerId) {
        try {
            return Response.ok(CmMapper.toCmServerView(cmServerService.getCmServerByAmbariServer(ambariServerId))).build();
        } catch (AmbariServerNotFoundException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/{cmServerId}")
    public Response getCmServer(@PathParam("cmServerId") Long cmServerId) {

        return Response.ok(CmMapper.toCmServerView(cmServerService.getCmServer(cmServerId))).build();
    }

    /**
     * The target server id comes from the body view, not from the path.
     */
    @PUT
    public Response updateCmServer(CmServerView cmServerView) {

        return Response.ok(CmMapper.toCmServerView(cmServerService.updateCmServer(cmServerView))).build();
    }

    /**
     * Returns 200 with an empty body. An unknown id raises CmServerNotFoundException from the
     * service.
     */
    @DELETE
    @Path("/{cmServerId}")
    public Response deleteCmServer(@PathParam("cmServerId") Long cmServerId) {

        cmServerService.deleteCmServer(cmServerId);

        return Response.ok().build();
    }

    /**
     * No HTTP method annotation, so this is a sub-resource locator. The resource is obtained
     * through ResourceContext so the framework initialises it, and then the server id is set
     * before request matching continues in it.
     */
    @Path("/{id}/clusters")
    public CmClusterResource ambariClustersResource(
            @PathParam("id") Long cmServerId) {

        CmClusterResource resource =
                context.getResource(CmClusterResource.class);
        resource.setCmServerId(cmServerId);
        return resource;
    }

}
