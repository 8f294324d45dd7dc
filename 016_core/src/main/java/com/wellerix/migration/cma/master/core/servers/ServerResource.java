/*
 * REST endpoints to list, read and create source servers, open to the migrator role, with creation
 * limited to the operator role. Each response is built by passing service results through
 * SourceMapper together with the credential service. Requests for a server's clusters are handed
 * to a ClusterResource that is bound to that server id.
 */
package com.wellerix.migration.cma.master.core.servers;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.clusters.ClusterResource;
import com.wellerix.migration.cma.master.core.clusters.types.SourceTypeResource;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;
import com.wellerix.migration.cma.master.core.sources.servers.SourceServerService;
import com.wellerix.migration.cma.master.core.sources.servers.SourceServerView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ServerResource {

    public static final String SERVER_ID = "serverId";
    /**
     * Supplies the JAX-RS resource context; it must be set before sourceClustersResource is
     * called, because that method uses it to get the ClusterResource.
     */
    @Setter
    ResourceContext context;
    private final SourceServerService sourceServerService;
    private final CredentialService credentialService;

    public ServerResource(SourceServerService sourceServerService, CredentialService credentialService) {
        this.sourceServerService = sourceServerService;
        this.credentialService = credentialService;
    }

    @GET
    public List<SourceServerView> getSourceServers() {
        // Drops servers whose cluster type class id is null or not in
        // SourceTypeResource.ENABLED_CLASS_IDS, so the list holds only servers of enabled source
        // types.
        return SourceMapper.toSourceServerViews(
                credentialService,
                sourceServerService.getServers()
                        .stream()
                        .filter(server ->
                                server.getClusterTypeClassId() != null
                                        && SourceTypeResource.ENABLED_CLASS_IDS.contains(server.getClusterTypeClassId())).toList());
    }

    @GET
    @Path("/{serverId}")
    public SourceServerView getSourceServer(@PathParam(SERVER_ID) Long id) {
        return SourceMapper.toSourceServerView(
                credentialService,
                sourceServerService.getServer(id));
    }

    @POST
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public Response createSourceServer(SourceServerView sourceServerView) {
        // Returns 201 Created, with a body built from the saved server rather than from the
        // request view.
        return Response.status(Response.Status.CREATED)
                .entity(SourceMapper.toSourceServerView(
                        credentialService,
                        sourceServerService.createSourceServer(sourceServerView)))
                .build();
    }

    /**
     * Has no HTTP method annotation, so JAX-RS treats it as a sub-resource locator and sends the
     * rest of the path to ClusterResource. The server id is set on that resource before it is
     * returned.
     */
    @Path("/{serverId}/clusters")
    public ClusterResource sourceClustersResource(@PathParam(SERVER_ID) Long serverId) {
        ClusterResource resource = context.getResource(ClusterResource.class);
        resource.setServerId(serverId);
        return resource;
    }
}
