/*
 * JAX-RS endpoints for listing, creating, scanning, refreshing and inspecting the target clusters
 * of one target server. The server id is not a path parameter; it is set through the setter, and
 * every handler except verifyHostNames reads that field. Handlers delegate to
 * TargetClusterService, TargetClusterEndpointService, TargetServerService, SourceService and
 * TargetService, and map the returned entities to views through TargetMapper. The class requires
 * ROLE_CMA_MIGRATOR. Create, scan and hostname verification instead require ROLE_CMA_OPERATOR,
 * because a method-level annotation replaces the class-level one.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointService;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointView;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.targets.TargetMapper;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.targets.servers.TargetServerService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TargetClusterResource {
    /**
     * Stays null until the setter runs, and the handlers then pass that null straight on to the
     * services.
     */
    @Setter
    private Long targetServerId;

    private final TargetClusterService targetClusterService;
    private final TargetClusterEndpointService targetClusterEndpointService;
    private final TargetServerService targetServerService;
    private final SourceService sourceService;
    private final TargetService targetService;


    public TargetClusterResource(TargetClusterService targetClusterService,
                                 TargetClusterEndpointService targetClusterEndpointService,
                                 TargetServerService targetServerService,
                                 SourceService sourceService,
                                 TargetService targetService) {
        this.targetClusterService = targetClusterService;
        this.targetClusterEndpointService = targetClusterEndpointService;
        this.targetServerService = targetServerService;
        this.sourceService = sourceService;
        this.targetService = targetService;
    }

    /**
     * Gives the same result as the query-parameter variant called without sourceClusterId.
     */
    @Deprecated
    @GET
    @Path("/all")
    public List<TargetClusterView> getTargetClusters() {
        return TargetMapper.toTargetClusterViews(this.targetClusterService.getTargetClusters(targetServerId));
    }

    @Transactional
    @POST
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public TargetClusterView createTargetCluster(@Valid CreateTargetClusterRequest createTargetClusterRequest ) {
        TargetServer targetServer = this.targetServerService.getTargetServer(this.targetServerId);
        // Left null when the config has no source id, so the service receives a null source for
        // clusters not tied to one.
        Source source = null;
        if (createTargetClusterRequest.getTargetClusterConfig().getSourceId() != null) {
            source = this.sourceService.getSource(createTargetClusterRequest.getTargetClusterConfig().getSourceId());
        }
        return TargetMapper.toTargetClusterView(
                this.targetClusterService.createTargetCluster(targetServer,source, createTargetClusterRequest));
    }

    @Transactional
    @GET
    @Path("/{clusterId}")
    public TargetClusterView getTargetCluster(@PathParam("clusterId") String clusterId) {

        return TargetMapper.toTargetClusterView(this.targetClusterService.getTargetCluster(targetServerId, clusterId));
    }


    @Transactional
    @GET
    public List<TargetClusterView> getTargetClusters(@QueryParam("sourceClusterId") Optional<String> sourceClusterId) {

        // When sourceClusterId is present, only clusters linked to that source cluster are
        // returned; when it is absent, all clusters of the server are returned.
        if (sourceClusterId.isPresent()) {
            return TargetMapper.toTargetClusterViews(
                    this.targetClusterService.getTargetClusterBySourceCluster(targetServerId, sourceClusterId.get()));
        }
        return TargetMapper.toTargetClusterViews(this.targetClusterService.getTargetClusters(targetServerId));
    }

    @GET
    @Path("/verify-host-names")
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public List<String> verifyHostNames(@QueryParam("hostnames") String hostnames) {
        // The raw query string is passed through unchanged; parsing and checking happen in the
        // service, and no target server id is involved.
        return this.targetClusterService.verifyAndCalculateHostnames(hostnames);
    }


    @Transactional
    @POST
    @Path("/{clusterId}/scan")
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public TargetClusterView scanCluster(@PathParam("clusterId") String clusterId) {

        return TargetMapper.toTargetClusterView(this.targetClusterService.scanTargetCluster(targetServerId, clusterId));
    }


    @GET
    @Path("/{clusterId}/endpoints")
    public List<TargetClusterEndpointView> getTargetClusterEndpointViews(@PathParam("clusterId") String clusterId) {

        // Endpoints are looked up by the server id and cluster id pair rather than through a
        // loaded cluster entity.
        return TargetMapper.toTargetClusterEndpointViews(
                this.targetClusterEndpointService.getEndpointsByTarget(targetServerId, clusterId));
    }

    @Transactional
    @POST
    @Path("/{clusterId}/refresh")
    public TargetClusterView refreshClusterData(@PathParam("clusterId") String clusterId) {
        // Refresh works on the generic Target resolved by TargetService instead of the cluster
        // lookup the other handlers use.
        Target target = this.targetService.getTarget(targetServerId, clusterId);
        return TargetMapper.toTargetClusterView(this.targetClusterService.refreshTargetCluster(target));
    }

}
