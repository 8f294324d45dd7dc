/*
 * JAX-RS sub-resource that serves the clusters of one source server, which it gets from the
 * locator in SourceServerResource. It reads clusters through SourceClusterService and turns them
 * into views with SourceMapper.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.ambari.SourceMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceClusterResource {

  /**
   * Holds the server scope set by the parent locator. It must be set before a request is handled,
   * because getClusters unboxes it into a primitive long.
   */
  private Long sourceServerId;

  private final SourceClusterService sourceClusterService;

  public SourceClusterResource(SourceClusterService sourceClusterService) {
    this.sourceClusterService = sourceClusterService;
  }

  @GET
  @Transactional
  public List<SourceClusterView> getClusters() {
    // Lists the clusters of the scoped server, or returns an empty list if it has none.
    return SourceMapper.toSourceClusterViews(sourceClusterService.getSourceClusters(sourceServerId));
  }

  @GET
  @Path("/{clusterId}")
  @Transactional
  public Response get(@PathParam("clusterId") String clusterId) {
    // Returns 200 with the single cluster view. A missing cluster makes the service throw
    // SourceClusterNotFoundException instead.
    return Response.status(Response.Status.OK)
            .entity(SourceMapper.toSourceClusterView(sourceClusterService.getSourceCluster(sourceServerId, clusterId)))
            .build();
  }

  public void setSourceServerId(Long sourceServerId) {
    this.sourceServerId = sourceServerId;
  }
}
