/*
 * Serves source servers over JAX-RS: list, fetch, create, update and delete. Each answer is mapped
 * to SourceServerView together with the credential service, and paths under a server id are handed
 * to a cluster sub-resource.
 */
package com.wellerix.migration.cma.core.sources.servers;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.SourceMapper;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.Setter;

/**
 * Migrators may read; the method-level ROLE_CMA_OPERATOR annotations replace this role on the
 * write methods.
 */
@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
public class SourceServerResource {
    // Path parameter name shared by every {sourceServerId} template in this class.
    public static final String SOURCE_SERVER_ID = "sourceServerId";
    // Must be set before sourceClustersResource runs, because that locator obtains the cluster
    // resource from it.
    @Setter
    ResourceContext context;
    private final SourceServerService sourceServerService;
    private final CredentialService credentialService;

    public SourceServerResource(SourceServerService sourceServerService, CredentialService credentialService) {
        this.sourceServerService = sourceServerService;
        this.credentialService = credentialService;
    }

    @GET
    public List<SourceServerView> getSourceServers() {
        return SourceMapper.toSourceServerViews(credentialService, sourceServerService.getSourceServers());
    }

    @GET
    @Path("/{sourceServerId}")
    public SourceServerView getSourceServer(@PathParam(SOURCE_SERVER_ID) Long id) {
        return SourceMapper.toSourceServerView(credentialService, sourceServerService.getSourceServer(id));
    }

    @POST
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response createSourceServer(SourceServerView sourceServerView) {
        // Answers 201 with the stored server, which may be an existing one matched by URL rather
        // than a new record.
        return Response.status(Response.Status.CREATED)
                .entity(SourceMapper.toSourceServerView(credentialService, sourceServerService.createSourceServer(sourceServerView)))
                .build();
    }

    @PUT
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response updateSourceServer(SourceServerView sourceServerView) {
        // Answers 200 even when the service falls back to creating because the view carries no id
        // or an unknown one.
        return Response.status(Response.Status.OK)
                .entity(SourceMapper.toSourceServerView(credentialService, sourceServerService.updateSourceServer(sourceServerView)))
                .build();
    }

    @DELETE
    @Path("/{sourceServerId}")
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response deleteSourceServer(@PathParam(SOURCE_SERVER_ID) Long id) {
        sourceServerService.deleteSourceServer(id);
        return Response.status(Response.Status.OK)
                .build();
    }

    // Sub-resource locator with no HTTP method: JAX-RS hands the rest of the path to the returned
    // cluster resource, scoped by the server id set on it.
    @Path("/{sourceServerId}/clusters")
    public SourceClusterResource sourceClustersResource(@PathParam(SOURCE_SERVER_ID) Long sourceServerId) {
        SourceClusterResource resource = context.getResource(SourceClusterResource.class);
        resource.setSourceServerId(sourceServerId);
        return resource;
    }
}
