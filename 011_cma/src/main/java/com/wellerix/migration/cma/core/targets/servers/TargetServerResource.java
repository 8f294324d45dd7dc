package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.targets.TargetMapper;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

/**
 * Lombok skips final fields, so the only setter generated is for context. The services are set
 * only through the constructor.
 */
@Setter
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
@RestResource
public class TargetServerResource {
    public static final String TARGET_SERVER_ID = "targetServerId";
    // Must be set before targetClustersResource runs, or that method throws NullPointerException.
    ResourceContext context;

    private final TargetServerService targetServerService;
    private final CredentialService credentialService;

    /**
     * Target server resource constructor
     *
     * @param targetServerService Target server service
     * @param credentialService Credential service
     */
    public TargetServerResource(TargetServerService targetServerService, CredentialService credentialService) {
        this.targetServerService = targetServerService;
        this.credentialService = credentialService;
    }

    /**
     * Get target server by source server Id
     *
     * @param sourceServerId Source server Id
     * @return Response object
     */
    @GET
    public Response getTargetServerBySourceServer(@QueryParam("sourceServerId") Long sourceServerId) {
        // A missing sourceServerId query parameter arrives as null and is passed to the service
        // unchanged.
        return Response.ok(TargetMapper.toTargetServerView(credentialService, targetServerService.getTargetServerBySourceServer(sourceServerId))).build();
    }

    /**
     * Get target server by id
     *
     * @param targetServerId Id of target server
     * @return Response object
     */
    @GET
    @Path("/{targetServerId}")
    public Response getTargetServer(@PathParam("targetServerId") Long targetServerId) {
        return Response.ok(TargetMapper.toTargetServerView(credentialService, targetServerService.getTargetServer(targetServerId))).build();
    }

    /**
     * Update target server
     *
     * @param targetServerView Target server object
     * @return Response object
     */
    @PUT
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response updateTargetServer(TargetServerView targetServerView) {
        // The method-level role replaces the class-level one, so only ROLE_CMA_OPERATOR may
        // update. The same applies to create and delete.
        return Response.ok(TargetMapper.toTargetServerView(credentialService, targetServerService.updateTargetServer(targetServerView))).build();
    }

    /**
     * Create target server
     *
     * @param createTargetServer Create Target server object
     * @return Response object
     */
    @POST
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response createTargetServer(CreateTargetServer createTargetServer) {
        // Answers 201 with the created view as the body. No Location header is set.
        return Response.status(Response.Status.CREATED)
                .entity(TargetMapper.toTargetServerView(credentialService, targetServerService.createTargetServer(createTargetServer)))
                .build();
    }

    /**
     * Delete target server
     *
     * @param targetServerId target server identifier
     * @return Response object
     */
    @DELETE
    @Path("/{targetServerId}")
    @RolesAllowed({"ROLE_CMA_OPERATOR"})
    public Response deleteTargetServer(@PathParam("targetServerId") Long targetServerId) {
        // Answers 200 with an empty body, not 204.
        targetServerService.deleteTargetServer(targetServerId);

        return Response.ok()
                .build();
    }

    // Sub-resource locator. It has no HTTP method annotation, so matching continues in
    // TargetClusterResource for this server id.
    @Path("/{targetServerId}/clusters")
    public TargetClusterResource targetClustersResource(@PathParam("targetServerId") Long targetServerId) {
        // Taken from the context so the container injects its dependencies. The server id must be
        // set before the resource is returned.
        TargetClusterResource r = context.getResource(TargetClusterResource.class);
        r.setTargetServerId(targetServerId);
        return r;
    }
}
