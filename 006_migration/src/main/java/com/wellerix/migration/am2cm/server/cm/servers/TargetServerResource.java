/*
 * JAX-RS endpoints that pass HTTP calls to TargetServerService and turn the returned entities into
 * views through TargetMapper. Lookup by source server turns a not-found error into HTTP 400 with
 * the message text, while the other endpoints let exceptions propagate. The clusters sub-path
 * hands off to a TargetClusterResource taken from the ResourceContext, so setContext must have run
 * before that path is served.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Response;

/**
 * Rest API endpoints for Target Server entities.
 */
@RestResource
public class TargetServerResource {
  public static final String TARGET_SERVER_ID = "targetServerId";

  /**
   * Null until setContext is called; only targetClustersResource reads it.
   */
  ResourceContext context;
  private final TargetServerService targetServerService;

  public TargetServerResource(TargetServerService targetServerService) {
    this.targetServerService = targetServerService;
  }

  @GET
  public Response getTargetServerBySourceServer(@QueryParam("sourceServerId")Long sourceServerId) {
    try {
      return Response.ok(TargetMapper.toTargetServerView(targetServerService.getTargetServerBySourceServer(sourceServerId))).build();
    } catch(TargetServerNotFoundException ex) {
      return Response.status(Response.Status.BAD_REQUEST).entity(ex.getMessage()).build();
    }
  }

  @GET
  @Path("/{targetServerId}")
  public Response getTargetServer(@PathParam(TARGET_SERVER_ID) Long targetServerId) {
    return Response.ok(TargetMapper.toTargetServerView(targetServerService.getTargetServer(targetServerId))).build();
  }

  @PUT
  public Response updateTargetServer(TargetServerView targetServerView) {
    return Response.ok(
      TargetMapper.toTargetServerView(targetServerService.updateTargetServer(targetServerView))
    ).build();
  }

  @POST
  public Response createTargetServer(CreateTargetServer createTargetServer) {
    // Answers 201 with the view; a blank server type is filled in by the service from the
    // transition type.
    return Response.status(Response.Status.CREATED).entity(TargetMapper.toTargetServerView(targetServerService.createTargetServer(
      createTargetServer.getSourceServerId(),
      createTargetServer.getTransitionTypeId(),
      createTargetServer.getServerType()))
    ).build();
  }

  @DELETE
  @Path("/{targetServerId}")
  public Response deleteTargetServer(@PathParam(TARGET_SERVER_ID) Long targetServerId) {
    targetServerService.deleteTargetServer(targetServerId);
    return Response.ok().build();
  }

  /**
   * Sub-resource locator: with no HTTP method annotation, JAX-RS dispatches the rest of the path
   * to the returned cluster resource.
   */
  @Path("/{targetServerId}/clusters")
  public TargetClusterResource targetClustersResource(@PathParam(TARGET_SERVER_ID) Long targetServerId) {
    TargetClusterResource resource = context.getResource(TargetClusterResource.class);
    // Scopes the cluster resource to this target server before JAX-RS dispatches to it.
    resource.setTargetServerId(targetServerId);
    return resource;
  }

  public void setContext(ResourceContext rc) {
    context = rc;
  }
}
