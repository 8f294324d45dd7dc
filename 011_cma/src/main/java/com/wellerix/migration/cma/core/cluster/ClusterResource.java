/*
 * REST entry point at /clusters, restricted by default to ROLE_CMA_MIGRATOR. It lists, deletes and
 * refreshes clusters through ClusterService and hands /clusters/credentials to a
 * CredentialResource supplied by the container. A cluster is addressed by three query parameters:
 * the type "Source" or "Destination", the server id and the cluster id.
 */
package com.wellerix.migration.cma.core.cluster;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.credentials.CredentialResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.List;

@Tag(name = "Cluster")
@Path("/clusters")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ClusterResource {
    @Context
    ResourceContext context;

    private final ClusterService clusterService;

    public ClusterResource(ClusterService clusterService) {
        this.clusterService = clusterService;
    }

    @GET
    public List<ClusterView> getClusters(@QueryParam("keyword") String keyword ) {
        return clusterService.getClusters(keyword);
    }

    @DELETE
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public Response deleteCluster(@QueryParam("type") String type, @QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId) {
        clusterService.deleteCluster( type, serverId, clusterId);
        // Returns 200 with an empty body; a rejected type surfaces as the service's
        // ValidationException.
        return Response.ok().build();
    }

    @Path("/credentials")
    public CredentialResource credentialResource() {
        // Sub-resource locator, so credential endpoints share this path prefix and get their
        // dependencies injected.
        return context.getResource(CredentialResource.class);
    }

    @POST
    @Path("/refresh")
    public ClusterView refreshCluster(@QueryParam("type") String type, @QueryParam("serverId") Long serverId, @QueryParam("clusterId") String clusterId) {
        // Returns the view built from the refreshed cluster state.
        return clusterService.refreshCluster( type, serverId, clusterId);
    }
}
