package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every endpoint here requires the ROLE_CMA_MIGRATOR role and works on the clusters of one source
 * server.
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class SourceClusterResource {

    /**
     * Not a constructor argument. Each endpoint passes it unchanged to the provider, so it must be
     * set before any request is served.
     */
    @Setter
    private Long serverId;

    private final ClusterProvider clusterProvider;

    /**
     * Gets the list of clusters for the source server.
     *
     * @return the list of clusters.
     */
    @Transactional
    @GET
    @Deprecated(since = "3.6")
    public List<SourceClusterView> getClusters() {
        return SourceMapper.toSourceClusterViews(clusterProvider.getClusters(serverId));
    }

    /**
     * Gets cluster by id for the source
     *
     * @param clusterId selected cluster id
     * @return cluster view
     */
    @Transactional
    @GET
    @Path("/{clusterId}")
    @Deprecated(since = "3.6")
    public Response get(@PathParam("clusterId") String clusterId) {
        // Wraps the view in an explicit 200 response, unlike the other endpoints, which return the
        // view directly.
        return Response.status(Response.Status.OK).entity(SourceMapper.toSourceClusterView(clusterProvider.getCluster(serverId, clusterId))).build();
    }

    /**
     * Refresh cluster for the source
     *
     * @param clusterId the id of cluster to be refreshed
     * @return cluster view
     */
    @Transactional
    @POST
    @Path("/{clusterId}/refresh")
    @Deprecated(since = "3.6")
    public SourceClusterView refreshClusterData(@PathParam("clusterId") String clusterId) {
        return SourceMapper.toSourceClusterView(clusterProvider.refreshCluster(serverId, clusterId));
    }
}
