/*
 * Read and refresh endpoints for the clusters of one server, used as a sub-resource whose server
 * id is supplied by the parent server resource before any request method runs. Each method passes
 * that id and the path's cluster id to ClusterService inside a transaction, then maps the result
 * with ServerMapper.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.constraints.NotBlank;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@RestResource
@RequiredArgsConstructor
@Validated
@RolesAllowed("ROLE_CMA_ADMIN")
public class ClusterResource {

  private final ClusterService clusterService;

  /**
   * This is not a path parameter here. The parent locator sets it on the instance, so every method
   * depends on that call having happened.
   */
  @Setter private Long serverId;

  @GET
  @Transactional
  public List<ClusterView> getClusters() {
    return ServerMapper.toClusterViews(clusterService.getClusters(serverId));
  }

  @GET
  @Path("/{clusterId}")
  @Transactional
  public ClusterView getCluster(@NotBlank @PathParam("clusterId") String clusterId) {
    return ServerMapper.toClusterView(clusterService.getCluster(serverId, clusterId));
  }

  @Transactional
  @POST
  @Path("/{clusterId}/refresh")
  public ClusterView refreshClusterData(@NotBlank @PathParam("clusterId") String clusterId) {
    // This returns the view built from the refreshed cluster the service hands back.
    return ServerMapper.toClusterView(clusterService.refreshCluster(serverId, clusterId));
  }
}
