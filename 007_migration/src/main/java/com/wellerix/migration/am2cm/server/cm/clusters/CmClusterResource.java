/*
 * Exposes read-only JAX-RS endpoints for the CM clusters of one CM server. The three GET methods
 * delegate to CmClusterService with the stored cmServerId and map the entities to CmClusterView
 * objects through CmMapper.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.am2cm.server.cm.CmMapper;
import com.wellerix.migration.am2cm.server.core.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@RestResource
public class CmClusterResource {
    /**
     * This stays null until setCmServerId is called, and every request method passes it straight
     * to the service, so it must be set before any GET is served.
     */
    private Long cmServerId;

    private final CmClusterService cmClusterService;

    public CmClusterResource(CmClusterService cmClusterService) {
        this.cmClusterService = cmClusterService;
    }

    @GET
    @Path("/all")
    public List<CmClusterView> getCmClusters() {
        return CmMapper.toCmClusterViews(cmClusterService.getCmClusters(cmServerId));
    }

    @GET
    @Path("/{clusterId}")
    public CmClusterView getCmCluster(@PathParam("clusterId") String clusterId) {
        return CmMapper.toCmClusterView(cmClusterService.getCmCluster(cmServerId, clusterId));
    }

    /**
     * With no sub-path, this filters by the ambariClusterId query parameter and returns an empty
     * list when nothing matches.
     */
    @GET
    public List<CmClusterView> getCmClustersByAmbariCluster(@QueryParam("ambariClusterId") String ambariClusterId) {
        return CmMapper.toCmClusterViews(cmClusterService.getCmClusterByAmbariCluster(cmServerId, ambariClusterId));
    }

    public void setCmServerId(Long cmServerId) {
        this.cmServerId = cmServerId;
    }
}
