package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.targets.executions.TargetCommandExecutionResource;
import com.wellerix.migration.cma.core.targets.model.CreateTarget;
import com.wellerix.migration.cma.core.targets.servers.TargetServerResource;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingResource;
import com.wellerix.migration.cma.core.targets.types.TargetTypeResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

/**
 * JAX-RS resource for target.
 */
@Tag(name = "Target")
@Path("/targets")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TargetResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetResource.class);
    /**
     * Injected per request and used to build the sub-resources below, so their own injections are
     * done.
     */
    @Context
    ResourceContext context;
    private final TargetService targetService;
    private final CredentialService credentialService;

    public TargetResource(TargetService targetService, CredentialService credentialService) {
        this.targetService = targetService;
        this.credentialService = credentialService;
    }

    /**
     * Retrieves all available targets.
     *
     * @return List of targets.
     */
    @GET
    public List<TargetView> getTargets() {
        // Views are built with the credential service, so the mapping can read credentials stored
        // for each target.
        return TargetMapper.toTargetViews(credentialService, targetService.getTargets());
    }


    /**
     * Retrieves page of available targets.
     *
     * @param pageNumber Page number to be searched for
     * @param pageSize   Size of pages
     * @return Page of available targets.
     */
    @GET
    @Path("/filter")
    public Page<TargetView> getTargets(@QueryParam("pageNumber") Optional<Integer> pageNumber, @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Pages are zero-based and default to page 0 of 50. For example, pageNumber=2 with the
        // default size returns targets 100 to 149. A negative page or a size below 1 is rejected
        // by PageRequest.
        return TargetMapper.toTargetViews(credentialService, targetService.getTargets(pageNumber.orElse(0), pageSize.orElse(50)));
    }

    /**
     * Retrieves all available targets with given targetTypeId.
     *
     * @return List of targets.
     */
    @GET
    @Path("/filterByType/{targetTypeId}")
    public List<TargetView> getTargetsByType(@PathParam("targetTypeId") TargetTypeId targetTypeId) {
        return TargetMapper.toTargetViews(credentialService, targetService.getTargets(targetTypeId));
    }

    /**
     * create new target.
     *
     * @param createTarget Target
     * @return The newly created target.
     */
    @POST
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public TargetView createTarget(CreateTarget createTarget) {
        return TargetMapper.toTargetView(credentialService, targetService.createTarget(createTarget));
    }

    /**
     * Delete target.
     *
     * @param targetServerId, unique ID for a target server
     * @param targetClusterId, unique ID for a target cluster
     *
     * @return the delete response.
     */
    @DELETE
    @RolesAllowed("ROLE_CMA_OPERATOR")
    public Response deleteSource(@QueryParam("targetServerId") Long targetServerId,
                                 @QueryParam("targetClusterId") String targetClusterId) {

        targetService.deleteTarget(targetServerId, targetClusterId);
        // Answers 200 with an empty body. A missing target or attached migrations surface as the
        // service's exceptions.
        return Response.ok().build();
    }

    /**
     * Retrieves target.
     *
     * @param viewId the target id.
     * @return the target.
     */
    @GET
    @Path("/{viewId}")
    public TargetView getTarget(@PathParam("viewId") String viewId) {
        return TargetMapper.toTargetView(credentialService, targetService.getTarget(viewId));
    }


    /**
     * Update target config.
     *
     * @return the newly updated target.
     */
    @PUT
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @Path("/update-ssh-settings")
    @Transactional
    public TargetView updateTargetConfig(@QueryParam("targetServerId") Long targetServerId,
                                         @QueryParam("targetClusterId") String targetClusterId,
                                         SshSettings sshSettings) {
        return TargetMapper.toTargetView(credentialService, targetService.updateTargetConfig(targetServerId, targetClusterId, sshSettings));
    }

    /**
     * Target server operations.
     *
     * @return Target server resource.
     */
    @Path("/servers")
    public TargetServerResource targetServerResource() {
        // Gets the sub-resource from the ResourceContext so the container injects it. The context
        // is passed on so that sub-resource can resolve its own sub-resources.
        TargetServerResource targetServerResource = context.getResource(TargetServerResource.class);
        targetServerResource.setContext(context);
        return targetServerResource;
    }

    /**
     * Target type operations.
     *
     * @return Target type resource.
     */
    @Path("/types")
    public TargetTypeResource sourceTypeResource() {
        // Same pattern as the servers sub-resource: container-built and handed the context.
        TargetTypeResource targetTypeResource = context.getResource(TargetTypeResource.class);
        targetTypeResource.setContext(context);
        return targetTypeResource;
    }

    /**
     * Target settings resource.
     *
     * @return Target settings resource.
     */
    @Path("/settings")
    public TargetUserSettingResource targetUserSettingResource() {
        // Unlike the two sub-resources above, this one is not handed the context.
        return context.getResource(TargetUserSettingResource.class);
    }

    /**
     * For a particular target, return target command resource.
     * @param viewId unique ID of a target
     * @return TargetCommandExecutionResource
     */
    @Path("/{viewId}/commands")
    public TargetCommandExecutionResource targetCommandExecutionResource(@PathParam("viewId") String viewId) {
        final TargetCommandExecutionResource targetCommandExecutionResource = context.getResource(TargetCommandExecutionResource.class);

        // Resolves the view id to the numeric target id before the sub-resource is returned. An
        // unknown view id throws TargetNotFoundException, so no command resource is produced.
        TargetPK targetId = targetService.getTarget(viewId).getTargetId();
        targetCommandExecutionResource.setTargetId(targetId);

        return targetCommandExecutionResource;
    }
}
