/*
 * Serves read-only REST endpoints for the clusters of one target server and maps service results
 * to views through TargetMapper. The server id lives in a field set through setTargetServerId.
 * Every lookup except host-name verification passes that id to the service, so it has to be set
 * before those endpoints are used.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.TargetMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@RestResource
public class TargetClusterResource {

    /**
     * Null until setTargetServerId is called; the lookups pass it to the service as is.
     */
    private Long targetServerId;
    private final TargetClusterService targetClusterService;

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
        // An unknown cluster id surfaces as the TargetClusterNotFoundException thrown by the
        // service.
        return TargetMapper.toTargetClusterView(targetClusterService.getTargetCluster(targetServerId, clusterId));
    }

    /**
     * Has no path of its own, so it handles GET on the resource root and filters by the
     * sourceClusterId query parameter.
     */
    @GET
    public List<TargetClusterView> getTargetClustersBySourceCluster(@QueryParam("sourceClusterId") String sourceClusterId) {
        return TargetMapper.toTargetClusterViews(targetClusterService.getTargetClusterBySourceCluster(targetServerId, sourceClusterId));
    }

    @GET
    @Path("/verify-host-names")
    public List<String> verifyHostNames(@QueryParam("hostnames") String hostnames) {
        // Host-name verification does not use the target server id.
        return targetClusterService.verifyAndCalculateHostnames(hostnames);
    }

    public void setTargetServerId(Long targetServerId) {
        this.targetServerId = targetServerId;
    }
}
