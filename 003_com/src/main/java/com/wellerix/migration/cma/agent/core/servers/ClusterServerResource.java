/*
 * REST endpoints for listing, reading, creating, updating and deleting source servers, all limited
 * to the CMA admin role. Each response converts server entities with ServerMapper, which also
 * receives the CredentialService. Creation answers 201, while update and delete answer 200.
 * Requests under /{serverId}/clusters are handed to a ClusterResource obtained from the JAX-RS
 * context.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_ADMIN")
public class ClusterServerResource {

  public static final String SERVER_ID = "serverId";
  /**
   * The JAX-RS resource context, injected through the setter. Only the cluster locator uses it.
   */
  @Setter ResourceContext context;
  private final ClusterServerService clusterServerService;
  private final CredentialService credentialService;

  @GET
  public List<ServerView> getServers() {
    return ServerMapper.toServerViews(
        credentialService, clusterServerService.getServers());
  }

  @GET
  @Path("/{serverId}")
  public ServerView getServer(
      @NotNull @Min(1) @PathParam(SERVER_ID) Long serverId) {
    return ServerMapper.toServerView(
        credentialService, clusterServerService.getServer(serverId));
  }

  @POST
  public Response createServer(@Valid @NotNull CreateServer createServer) {
    return Response.status(Response.Status.CREATED)
        .entity(
            ServerMapper.toServerView(
                credentialService, this.clusterServerService.createServer(createServer)))
        .build();
  }

  /**
   * The server to update is identified by the request body rather than by a path segment.
   */
  @PUT
  public Response updateServer(@Valid @NotNull ServerView serverView) {
    return Response.status(Response.Status.OK)
        .entity(
            ServerMapper.toServerView(
                credentialService, this.clusterServerService.updateServer(serverView)))
        .build();
  }

  @DELETE
  @Path("/{serverId}")
  public Response deleteServer(
      @NotNull @Min(1) @PathParam(SERVER_ID) Long id) {
    // The delete service call returns nothing, so the response carries no entity.
    this.clusterServerService.deleteSourceServer(id);
    return Response.status(Response.Status.OK).build();
  }

  /**
   * This method has no HTTP-method annotation, so JAX-RS treats it as a sub-resource locator and
   * continues matching the rest of the path on the returned object.
   */
  @Path("/{serverId}/clusters")
  public ClusterResource clustersResource(
      @NotNull @Min(1) @PathParam(SERVER_ID) Long serverId) {
    // The instance comes from the resource context so that its dependencies are injected. Its
    // server id is set before it is returned, because every one of its request methods reads that
    // id.
    var res = context.getResource(ClusterResource.class);
    res.setServerId(serverId);
    return res;
  }
}
