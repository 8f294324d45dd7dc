/*
 * Read-only JAX-RS endpoints that list the clusters of one Ambari server or return a single
 * cluster, mapping stored entities to views. The server id does not come from the path here. It
 * must be set through setAmbariServerId before a request is handled.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.ambari.AmbariMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@RestResource
public class AmbariClusterResource {
    private final AmbariClusterService ambariClusterService;
    /**
     * Per-instance state that scopes both endpoints; getClusters passes it to a primitive long
     * parameter, so a null value throws NullPointerException.
     */
    private Long ambariServerId;

    public AmbariClusterResource(AmbariClusterService ambariClusterService) {
        this.ambariClusterService = ambariClusterService;
    }

    @GET
    public List<AmbariClusterView> getClusters() {
        return AmbariMapper.toAmbariClusterViews(ambariClusterService.getAmbariClusters(ambariServerId));
    }

    /**
     * An unknown clusterId surfaces as AmbariClusterNotFoundException thrown by the service, not
     * as a status built here.
     */
    @GET
    @Path("/{clusterId}")
    public Response get(@PathParam("clusterId") String clusterId) {
        return Response.status(Response.Status.OK).
                entity(AmbariMapper.toAmbariClusterView(ambariClusterService.getAmbariCluster(ambariServerId, clusterId))).build();
    }

    public void setAmbariServerId(Long ambariServerId) {
        this.ambariServerId = ambariServerId;
    }
}
