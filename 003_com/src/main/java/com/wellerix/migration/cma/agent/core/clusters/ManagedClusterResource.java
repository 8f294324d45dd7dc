/*
 * Exposes REST endpoints under /clusters for listing, registering, re-synchronizing and removing
 * managed clusters, and only callers with the ROLE_CMA_ADMIN role may use them. Each CRUD handler
 * passes the call to ManagedClusterService and turns the returned entities into SourceView objects
 * with SourceMapper, which also receives CredentialService. A managed cluster is addressed by the
 * composite key of serverId and clusterId, both read from query parameters. Nested paths are
 * served by sub-resource locators that get their resource instances from the JAX-RS
 * ResourceContext.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.agent.core.clusters.settings.ManagedClusterUserSettingResource;
import com.wellerix.migration.cma.agent.core.commands.ClusterCommandExecutionResource;
import com.wellerix.migration.cma.agent.core.commands.ClusterCommandResource;
import com.wellerix.migration.cma.agent.core.servers.ClusterServerResource;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;
import com.wellerix.migration.cma.master.core.sources.SourceView;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tag(name = "Clusters")
@Path("/clusters")
@RestResource(name = "Source")
@RolesAllowed("ROLE_CMA_ADMIN")
@RequiredArgsConstructor
public class ManagedClusterResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedClusterResource.class);

    /**
     * Injected by the JAX-RS runtime. The sub-resource locators below call getResource on it, so
     * the container creates and initializes their resource instances instead of this class
     * constructing them.
     */
    @Context
    ResourceContext context;

    private final ManagedClusterService managedClusterService;
    private final CredentialService credentialService;

    @GET
    public List<SourceView> getManagedClusters() {
        // Returns every managed cluster in the repository, not only those linked to the current
        // agent instance.
        return SourceMapper.toSourceViews(credentialService, managedClusterService.getManagedClusters());
    }

    @POST
    public SourceView createManagedCluster(@Valid @NotNull CreateManagedCluster createManagedCluster) {
        // The request body is validated before the call. A serverId/clusterId pair that already
        // exists is rejected by the service with a ValidationException.
        return SourceMapper.toSourceView(credentialService, managedClusterService.createManagedCluster(createManagedCluster));
    }

    /**
     * No stored fields are changed here. The service only loads the cluster and publishes a sync
     * event, so this endpoint triggers a re-synchronization with the master. An unknown key fails
     * with ManagedClusterNotFoundException.
     */
    @PUT
    public SourceView updateManagedCluster(@NotNull @QueryParam("serverId") Long serverId, @NotBlank @QueryParam("clusterId") String clusterId) {
        return SourceMapper.toSourceView(credentialService, managedClusterService.updateSource(ManagedClusterPK.builder().serverId(serverId).clusterId(clusterId).build()));
    }

    /**
     * forceDelete is false when the query parameter is absent, and then the service refuses to
     * delete while the master server still reports the cluster.
     */
    @DELETE
    public Response deleteManagedCluster(@NotNull @QueryParam("serverId") Long serverId, @NotBlank @QueryParam("clusterId") String clusterId,
                                         @QueryParam("forceDelete") boolean forceDelete) {
        managedClusterService.deleteSource(ManagedClusterPK.builder().serverId(serverId).clusterId(clusterId).build(), forceDelete);
        return Response.ok().build();
    }

    @Path("/servers")
    public ClusterServerResource clusterServerResource() {
        ClusterServerResource clusterServerResource = context.getResource(ClusterServerResource.class);
        clusterServerResource.setContext(context);
        return clusterServerResource;
    }

    @Path("/cluster-definitions")
    public ClusterDefinitionResource getClusterDefinitions() {
        return context.getResource(ClusterDefinitionResource.class);
    }

    @Path("/commands")
    public ClusterCommandResource clusterCommandResource() {
        ClusterCommandResource clusterCommandResource = context.getResource(ClusterCommandResource.class);
        clusterCommandResource.setContext(context);
        return clusterCommandResource;
    }

    @Path("/executions")
    public ClusterCommandExecutionResource clusterCommandExecutionResource(@QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId) {
        ClusterCommandExecutionResource clusterCommandExecutionResource = context.getResource(ClusterCommandExecutionResource.class);
        // The managed cluster is looked up only when both query parameters are present; otherwise
        // the execution resource is returned without a cluster id. If both are given but no such
        // cluster exists, getManagedCluster throws ManagedClusterNotFoundException before the
        // sub-resource is reached.
        if (serverId != null && clusterId != null) {
            clusterCommandExecutionResource.setManagedClusterId(managedClusterService.getManagedCluster(ManagedClusterPK.builder().serverId(serverId).clusterId(clusterId).build()).getManagedClusterId());
        }

        return clusterCommandExecutionResource;
    }

    @Path("/settings")
    public ManagedClusterUserSettingResource managedClusterUserSettingResource() {
        return context.getResource(ManagedClusterUserSettingResource.class);
    }
}
