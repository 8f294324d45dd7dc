/*
 * Serves the clusters of one source server as a JAX-RS sub-resource, reading them through
 * SourceClusterService and mapping them to views with SourceMapper.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.ambari.SourceMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@RestResource
public class SourceClusterResource {
    /**
     * Set by SourceServerResource through setSourceServerId before any request method runs;
     * getClusters unboxes it to a long, so it must not be null there.
     */
    private Long sourceServerId;
    private final SourceClusterService sourceClusterService;

    public SourceClusterResource(SourceClusterService sourceClusterService) {
        this.sourceClusterService = sourceClusterService;
    }

    @GET
    public List<SourceClusterView> getClusters() {
        return SourceMapper.toSourceClusterViews(
                sourceClusterService.getSourceClusters(sourceServerId));
    }

    @GET
    @Path("/{clusterId}")
    public Response get(@PathParam("clusterId") String clusterId) {
        return Response
                .status(Response.Status.OK)
                .entity(SourceMapper.toSourceClusterView(
                        sourceClusterService.getSourceCluster(sourceServerId, clusterId)))
                .build();
    }

    public void setSourceServerId(Long sourceServerId) {
        this.sourceServerId = sourceServerId;
    }
}
