/*
 * Deprecated REST endpoints that list, start and cancel command executions on one managed cluster
 * and return an execution's output or error log. The resource is created only when the
 * cma.instance.type property is not 'agent', and it admits callers with ROLE_CMA_MIGRATOR.
 * Listing, start and cancel read the managedClusterId field, which is set only through its setter
 * and is null until then. The log endpoints use just the execution id. Each endpoint delegates to
 * ClusterCommandExecutionService, and where it returns executions it converts them with
 * ClusterCommandExecutionMapper, passing managedClusterService::getViewId.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.sources.model.StartClusterCommandRequest;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

/**
 * REST API for the cluster command executions.
 */
@Deprecated(forRemoval = true)
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ClusterCommandExecutionResource {

    public static final String EXECUTION_ID = "executionId";

    /**
     * Instance state rather than request data: Lombok generates the setter, and no JAX-RS
     * annotation fills this field.
     */
    @Setter
    private ManagedClusterPK managedClusterId;

    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final ManagedClusterService managedClusterService;

    public ClusterCommandExecutionResource(ClusterCommandExecutionService clusterCommandExecutionService, ManagedClusterService managedClusterService) {
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.managedClusterService = managedClusterService;
    }

    @GET
    @Transactional
    @Operation(summary = "List command executions for a cluster", deprecated = true,
      description = "Deprecated: use GET /api/commands with clusterViewIds filter instead")
    public Page<ClusterCommandExecView> getSourceCommandExecutions(@QueryParam("commandTypesFilter") List<String> commandTypesFilter,
                                                                   @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                                   @QueryParam("pageSize") Optional<Integer> pageSize,
                                                                   @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {
        return ClusterCommandExecutionMapper.toClusterCommandExecViews(
            clusterCommandExecutionService.getClusterCommandExecutions(
                managedClusterId,
                commandTypesFilter,
                pageNumber.orElse(0),
                pageSize.orElse(50),
                sortDirection.orElse(Sort.Direction.DESC)),
            managedClusterService::getViewId);
    }

    @POST
    @Path("/start")
    @Operation(summary = "Start a command execution on a cluster", deprecated = true,
      description = "Deprecated: use POST /api/commands/start instead")
    public Response startSourceCommand(StartClusterCommandRequest startClusterCommandRequest) {
        // The target cluster comes from the resource's field, not from the request body; the body
        // supplies only the command type id and the user settings.
        var request = ClusterCommandExecRequest.builder()
                .managedClusterId(managedClusterId)
                .commandTypeId(startClusterCommandRequest.getClusterCommandTypeId())
                .clusterCommandUserSettings(startClusterCommandRequest.getClusterCommandUserSettings())
                .build();
        // Answers 202 Accepted rather than 200, with the view of the execution the service
        // returns.
        return Response.status(Response.Status.ACCEPTED)
                .entity(ClusterCommandExecutionMapper.toClusterCommandExecView(
                  clusterCommandExecutionService.startClusterCommandExecution(request),
                  managedClusterService::getViewId))
                .build();
    }

    /**
     * The whole request body is read as the execution id to cancel, and the service receives it
     * together with the held cluster id. Success returns 200 with no entity.
     */
    @POST
    @Path("/cancel")
    @Operation(summary = "Cancel a command execution on a cluster",   deprecated = true,
      description = "Deprecated: use POST /api/commands/cancel instead")
    public Response cancelSourceCommand(Long sourceCommandExecutionId) {
        clusterCommandExecutionService.cancelClusterCommandExecution(managedClusterId, sourceCommandExecutionId);
        return Response.ok().build();
    }

    /**
     * Looks up the execution by id alone, without managedClusterId, and returns its stored output
     * as plain text. The transaction spans both the lookup and the read of the content.
     */
    @GET
    @Path("/{" + EXECUTION_ID + "}/output")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    @Operation(summary = "Get output log of a command execution", deprecated = true,
      description = "Deprecated: use GET /api/commands/{executionId}/output instead")
    public String getSourceCommandExecutionOutputLog(@PathParam(EXECUTION_ID) Long executionId) {
        return clusterCommandExecutionService.getCommandExecution(executionId).getOutputContent();
    }

    /**
     * Works like the output endpoint but returns the execution's error content.
     */
    @GET
    @Path("/{" + EXECUTION_ID + "}/error")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    @Operation(summary = "Get error log of a command execution", deprecated = true,
      description = "Deprecated: use GET /api/commands/{executionId}/error instead")
    public String getSourceCommandExecutionErrorLog(@PathParam(EXECUTION_ID) Long executionId) {
        return clusterCommandExecutionService.getCommandExecution(executionId).getErrorContent();
    }

}
