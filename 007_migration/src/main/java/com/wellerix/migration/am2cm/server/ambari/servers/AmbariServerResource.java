/*
 * JAX-RS endpoints under /ambari/servers. Each one delegates to AmbariServerService and turns the
 * returned entities into AmbariServerView through AmbariMapper. Create answers 201, and update and
 * delete answer 200. Unknown ids surface as the service's not-found exception. The /{id}/clusters
 * path is handed to a cluster sub-resource scoped to that server id.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import static com.wellerix.migration.am2cm.server.ambari.AmbariMapper.toAmbariServerView;
import static com.wellerix.migration.am2cm.server.ambari.AmbariMapper.toAmbariServerViews;
import static javax.ws.rs.core.Response.Status.CREATED;
import static javax.ws.rs.core.Response.Status.OK;

import com.wellerix.migration.am2cm.server.ambari.clusters.AmbariClusterResource;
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

@Tag(name = "Ambari")
@Path("/ambari/servers")
@RestResource
public class AmbariServerResource {

    @Context
    ResourceContext context;

    private final AmbariServerService ambariServerService;

    public AmbariServerResource(AmbariServerService ambariServerService) {
        this.ambariServerService = ambariServerService;
    }

    @GET
    public List<AmbariServerView> getAmbariServers(){
        return toAmbariServerViews(ambariServerService.getAmbariServers());
    }

    @GET
    @Path("/{id}")
    public AmbariServerView getAmbariServers(@PathParam("id") Long id){
        return toAmbariServerView(ambariServerService.getAmbariServer(id));
    }

    @POST
    public Response createAmbariServer(AmbariServerView ambariServerView){
        return Response.status(CREATED)
            .entity(toAmbariServerView(ambariServerService.createAmbariServer(ambariServerView)))
            .build();
    }

    @PUT
    public Response updateAmbariServer(AmbariServerView ambariServerView){
        return Response.status(OK)
            .entity(toAmbariServerView(ambariServerService.updateAmbariServer(ambariServerView)))
            .build();
    }

    @DELETE
    @Path("/{id}")
    public Response deleteAmbariServer(@PathParam("id") Long id){
        ambariServerService.deleteAmbariServer(id);
        return Response.status(OK).build();
    }

    /**
     * Sub-resource locator with no HTTP method, so JAX-RS routes the rest of the path to the
     * returned AmbariClusterResource.
     */
    @Path("/{id}/clusters")
    public AmbariClusterResource ambariClustersResource(@PathParam("id") Long ambariServerId) {
        // Taken from ResourceContext so the runtime injects its dependencies, then scoped to this
        // server by setting its id.
        AmbariClusterResource resource = context.getResource(AmbariClusterResource.class);
        resource.setAmbariServerId(ambariServerId);
        return resource;
    }
}
