/*
 * REST resource exposing the target clusters of one target server: listing, single lookup, lookup
 * by source cluster, host name verification and scanning. Every call delegates to
 * TargetClusterService and converts entities to TargetClusterView with TargetMapper. The server id
 * is not taken from the request but from the mutable targetServerId field, so setTargetServerId
 * must be called before any request is handled.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@RestResource
public class TargetClusterResource {

    private final TargetClusterService targetClusterService;

    /**
     * Shared by every endpoint; stays null until setTargetServerId is called, and null is then
     * passed through to the service.
     */
    private Long targetServerId;

    public TargetClusterResource(TargetClusterService targetClusterService) {
        this.targetClusterService = targetClusterService;
    }

    @GET
    @Path("/all")
    public List<TargetClusterView> getTargetClusters() {
        return TargetMapper.toTargetClusterViews(targetClusterService.getTargetClusters(targetServerId));
    }

    @GET
    @Path("/{clusterId}")
    public TargetClusterView getTargetCluster(@PathParam("clusterId") String clusterId) {
        // An unknown cluster id surfaces as TargetClusterNotFoundException from the service.
        return TargetMapper.toTargetClusterView(targetClusterService.getTargetCluster(targetServerId, clusterId));
    }

    /**
     * Has no own path, so it answers GET on the resource root; the optional sourceClusterId query
     * parameter selects the clusters mapped from that source cluster.
     */
    @GET
    public List<TargetClusterView> getTargetClustersBySourceCluster(@QueryParam("sourceClusterId") String sourceClusterId) {
        return TargetMapper.toTargetClusterViews(targetClusterService.getTargetClusterBySourceCluster(targetServerId, sourceClusterId));
    }

    @GET
    @Path("/verify-host-names")
    public List<String> verifyHostNames(@QueryParam("hostnames") String hostnames) {
        // The raw query string is passed through unparsed; the service returns the host names it
        // derives from it.
        return targetClusterService.verifyAndCalculateHostnames(hostnames);
    }

    @POST
    @Path("/{clusterId}/scan")
    public TargetClusterView scanCluster(@PathParam("clusterId") String clusterId) {
        // POST because the scan may fill in and change the stored cluster before it is returned.
        return TargetMapper.toTargetClusterView(targetClusterService.scanTargetCluster(targetServerId, clusterId));
    }

    public void setTargetServerId(Long targetServerId) {
        this.targetServerId = targetServerId;
    }
}
