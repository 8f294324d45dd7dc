/*
 * JAX-RS resource for CRUD on source servers. It hands the work to SourceServerService and
 * converts entities to views with SourceMapper. Cluster paths under a server are passed to a
 * SourceClusterResource obtained from the ResourceContext, which is given the server id before it
 * is returned.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.ambari.SourceMapper;
import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterResource;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Response;

@RestResource
public class SourceServerResource {

  /**
   * Set through setContext. It must be present before the cluster locator runs, or getResource
   * fails on null.
   */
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

  @POST
  public Response createSourceServer(SourceServerView sourceServerView) {
    // Answers 201 Created with the view of the newly saved server.
    return Response.status(Response.Status.CREATED).entity(SourceMapper.toSourceServerView(sourceServerService.createSourceServer(sourceServerView)))
            .build();
  }

  @PUT
  public Response updateSourceServer(SourceServerView sourceServerView) {
    return Response.status(Response.Status.OK).entity(SourceMapper.toSourceServerView(sourceServerService.updateSourceServer(sourceServerView)))
            .build();
  }

  @DELETE
  @Path("/{id}")
  public Response deleteSourceServer(@PathParam("id") Long id) {
    // Answers 200 with no body once the service has deleted the server.
    sourceServerService.deleteSourceServer(id);
    return Response.status(Response.Status.OK).build();
  }

  /**
   * Has no HTTP method annotation, so JAX-RS treats it as a sub-resource locator. Getting the
   * instance from the context lets it be injected, and the id is set on it so its handlers work on
   * this server's clusters.
   */
  @Path("/{id}/clusters")
  public SourceClusterResource sourceClustersResource(@PathParam("id") Long sourceServerId) {
    SourceClusterResource resource = context.getResource(SourceClusterResource.class);
    resource.setSourceServerId(sourceServerId);
    return resource;
  }

  public void setContext(ResourceContext context) {
    this.context = context;
  }

}
