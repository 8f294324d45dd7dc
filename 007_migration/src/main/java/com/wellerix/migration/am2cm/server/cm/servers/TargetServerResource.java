/*
 * Exposes target servers over JAX-RS at /targets/servers. Each endpoint delegates to
 * TargetServerService and turns the returned entity into a view with TargetMapper. Requests for
 * lookup by source server, lookup by id, update, create and delete are handled here. Paths under a
 * server's clusters are handed to a TargetClusterResource sub-resource bound to that server's id.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterResource;
import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Tag(name = "Target")
@Path("/targets/servers")
@RestResource
public class TargetServerResource {
	
	/**
	 * Path parameter name; it must match the {targetServerId} segment in the path templates below.
	 */
	public static final String TARGET_SERVER_ID = "targetServerId";
	
	/**
	 * Injected by the JAX-RS runtime and used to obtain the cluster sub-resource instance.
	 */
	@Context
	ResourceContext context;
	
	private final TargetServerService targetServerService;
	
	public TargetServerResource(final TargetServerService targetServerService) {
		this.targetServerService = targetServerService;
	}
	
    @GET
    public Response getTargetServerBySourceServer(@QueryParam("sourceServerId") final Long sourceServerId) {  
      	try {
      		TargetServer targetServer = targetServerService.getTargetServerBySourceServer(sourceServerId);
      		return Response.ok(TargetMapper.toTargetServerView(targetServer)).build();   		
    	} catch (TargetServerNotFoundException  psnfe) {
            return Response.status(Response.Status.BAD_REQUEST).entity(psnfe.getMessage()).build();
    	}
    }

	@GET
    @Path("/{targetServerId}")
    public Response getTargetServer(@PathParam(TARGET_SERVER_ID) final Long targetServerId) {
		TargetServer targetServer = targetServerService.getTargetServer(targetServerId);
		return Response.ok(TargetMapper.toTargetServerView(targetServer)).build();
    }

	@PUT
    public Response updateTargetServer(final TargetServerView targetServerView) {
		TargetServer targetServer = targetServerService.updateTargetServer(targetServerView);
		return Response.ok(TargetMapper.toTargetServerView(targetServer)).build();
    }
	
	@POST
    public Response createTargetServer(final CreateTargetServer createTargetServer) {
		TargetServer targetServer = targetServerService.createTargetServer(createTargetServer.getSourceServerId(), createTargetServer.getTransitionTypeId(), createTargetServer.getServerType());  
		// Responds 201 Created with the view of the new server, including any clusters the service
		// created.
		return Response.status(Response.Status.CREATED).entity(TargetMapper.toTargetServerView(targetServer)).build();
    }

	@DELETE
    @Path("/{targetServerId}")
    public Response deleteTargetServer(@PathParam(TARGET_SERVER_ID) final Long targetServerId) {
		targetServerService.deleteTargetServer(targetServerId);
		return Response.ok().build();
    }

    /**
     * Sub-resource locator: because it has no HTTP method annotation, JAX-RS sends the rest of the
     * path to the returned TargetClusterResource.
     */
    @Path("/{targetServerId}/clusters")
    public TargetClusterResource targetClustersResource(@PathParam(TARGET_SERVER_ID) final Long targetServerId) {
		TargetClusterResource targetClusterResource = (TargetClusterResource) context.getResource(TargetClusterResource.class);
		// Set before returning, so the cluster resource works on this server's clusters.
		targetClusterResource.setTargetServerId(targetServerId);
		return targetClusterResource;
    }
}
