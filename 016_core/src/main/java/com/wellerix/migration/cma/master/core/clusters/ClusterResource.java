/*
 * Serves cluster data over JAX-RS to callers holding ROLE_CMA_MIGRATOR, with endpoints to list
 * clusters, fetch one by id and trigger a refresh. Each handler runs in a Spring transaction, asks
 * ClusterProvider for domain clusters scoped by serverId, and converts the result with
 * ClusterViewMapper. serverId is mutable instance state set through its setter, so it must be
 * assigned before any handler runs.
 */
package com.wellerix.migration.cma.master.core.clusters;

import static lombok.AccessLevel.PRIVATE;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@FieldDefaults(level = PRIVATE)
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class ClusterResource {

    final ClusterProvider clusterProvider;

    @Setter
    Long serverId;

    @GET
    @Transactional
    public List<ClusterView> getClusters() {
        return ClusterViewMapper.toClusterViews(clusterProvider.getClusters(serverId));
    }

    @GET
    @Path("/{clusterId}")
    @Transactional
    public Response get(@PathParam("clusterId") String clusterId) {
        // Wraps the view in an explicit 200 response, whereas the list and refresh handlers return
        // the view directly.
        return Response.status(Response.Status.OK)
            .entity(ClusterViewMapper.toClusterView(clusterProvider.getCluster(serverId, clusterId)))
            .build();
    }

    @POST
    @Transactional
    @Path("/{clusterId}/refresh")
    public ClusterView refreshClusterData(@PathParam("clusterId") String clusterId) {
        return ClusterViewMapper.toClusterView(clusterProvider.refreshCluster(serverId, clusterId));
    }
}
