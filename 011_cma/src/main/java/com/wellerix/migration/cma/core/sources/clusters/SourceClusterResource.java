/*
 * JAX-RS resource for the clusters of one source server, restricted to ROLE_CMA_MIGRATOR. Every
 * endpoint reads sourceServerId, which the constructor does not set and which must come through
 * the Lombok setter before a request is served. The endpoints list clusters, fetch one, or refresh
 * one, each inside a transaction, and map entities to SourceClusterView so that mapping runs while
 * the transaction is open.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.core.sources.SourceMapper;
import com.wellerix.migration.cma.core.sources.servers.SourceServerService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Setter
public class SourceClusterResource {
    /**
     * Left non-final and outside the constructor so the setter can assign it per use; until then
     * it is null.
     */
    private Long sourceServerId;
    private final SourceClusterService sourceClusterService;
    private final SourceServerService sourceServerService;

    public SourceClusterResource(SourceClusterService sourceClusterService, SourceServerService sourceServerService) {
        this.sourceClusterService = sourceClusterService;
        this.sourceServerService = sourceServerService;
    }

    @GET
    @Transactional
    public List<SourceClusterView> getClusters() {
        return SourceMapper.toSourceClusterViews(sourceClusterService.getSourceClusters(sourceServerId));
    }

    @GET
    @Path("/{clusterId}")
    @Transactional
    public Response get(@PathParam("clusterId") String clusterId) {
        return Response
                .status(Response.Status.OK)
                .entity(SourceMapper.toSourceClusterView(
                        sourceClusterService.getSourceCluster(sourceServerId, clusterId)))
                .build();
    }

    @POST
    @Path("/{clusterId}/refresh")
    @Transactional
    public SourceClusterView refreshClusterData(@PathParam("clusterId") String clusterId) {
        // The whole server entity is loaded first because refreshSourceCluster takes the server
        // rather than its id.
        SourceServer sourceServer = sourceServerService.getSourceServer(sourceServerId);
        return SourceMapper.toSourceClusterView(sourceClusterService.refreshSourceCluster(sourceServer, clusterId));
    }
}
