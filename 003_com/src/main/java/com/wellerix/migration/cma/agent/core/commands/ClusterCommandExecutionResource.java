/*
 * A JAX-RS resource that lists, starts and cancels cluster command executions and returns their
 * output and error logs. It does this by delegating to ClusterCommandExecutionService and mapping
 * the results to views. Each view is given its cluster view id through a ManagedClusterService
 * lookup. The settable managedClusterId field is shared state that scopes the list, start and
 * cancel operations. When the field is null, listing and cancelling act on every cluster, and
 * start passes the null on in its request.
 */
package com.wellerix.migration.cma.agent.core.commands;

import static com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionMapper.toClusterCommandExecView;
import static com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionMapper.toClusterCommandExecViews;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.instances.AgentInstance;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecView;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.sources.model.StartClusterCommandRequest;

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

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@AgentInstance
@RestResource
@RolesAllowed("ROLE_CMA_ADMIN")
public class ClusterCommandExecutionResource {
    public static final String EXECUTION_ID = "executionId";

    /**
     * Left null unless the Lombok-generated setter is called. The null or non-null value picks the
     * service overload used by listing and cancelling.
     */
    @Setter
    private ManagedClusterPK managedClusterId;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final ManagedClusterService managedClusterService;

    public ClusterCommandExecutionResource(
            ClusterCommandExecutionService clusterCommandExecutionService,
            ManagedClusterService managedClusterService) {
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.managedClusterService = managedClusterService;
    }


    /**
     * The service query and the per-row view-id lookups in the mapper all run inside this one
     * transaction.
     */
    @GET
    @Transactional
    public Page<ClusterCommandExecView> getClusterCommandExecutions(
            @QueryParam("commandTypesFilter") List<String> commandTypesFilter,
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {

        // When the query parameters are absent, the defaults are page 0, size 50 and descending
        // order. For example, a bare GET asks for the first 50 executions in descending order.
        int page = pageNumber.orElse(0);
        int size = pageSize.orElse(50);
        Sort.Direction direction = sortDirection.orElse(Sort.Direction.DESC);
        // When a cluster is set, only that cluster's executions are returned; otherwise the
        // unscoped query is used.
        if (managedClusterId != null) {
            // The mapper calls this lambda with a managed cluster key and gets back that cluster's
            // view id, so every mapped row costs a getManagedCluster call.
            return toClusterCommandExecViews(
                    clusterCommandExecutionService.getClusterCommandExecutions(
                            managedClusterId, commandTypesFilter, page, size, direction),
                    pk -> managedClusterService.getManagedCluster(pk).getViewId());
        } else {
            // The two null arguments leave those parameters of the unscoped query unset, so only
            // the command type filter and the paging apply.
            return toClusterCommandExecViews(
                    clusterCommandExecutionService.getAllClusterCommandExecutions(
                            null, commandTypesFilter, null, page, size, direction),
                    pk -> managedClusterService.getManagedCluster(pk).getViewId());
        }

    }

    @POST
    @Path("/start")
    public Response startClusterCommand(StartClusterCommandRequest startClusterCommandRequest) {
        // managedClusterId is copied into the request without a null check, so an unscoped
        // instance sends a request with no cluster id.
        var request = ClusterCommandExecRequest.builder()
                .managedClusterId(managedClusterId)
                .commandTypeId(startClusterCommandRequest.getClusterCommandTypeId())
                .clusterCommandUserSettings(startClusterCommandRequest.getClusterCommandUserSettings())
                .build();
        // Responds with 202 Accepted and the view of the execution that the service just started.
        return Response.status(Response.Status.ACCEPTED)
                .entity(toClusterCommandExecView(
                        clusterCommandExecutionService.startClusterCommandExecution(request),
                        pk -> managedClusterService.getManagedCluster(pk).getViewId()))
                .build();
    }


    @Path("/cancel")
    @POST
    public Response cancelClusterCommand(Long clusterCommandExecutionId) {
        // A scoped instance passes its cluster id together with the execution id; an unscoped one
        // cancels by execution id alone.
        if (managedClusterId != null) {
            clusterCommandExecutionService.cancelClusterCommandExecution(managedClusterId, clusterCommandExecutionId);
        } else {
            clusterCommandExecutionService.cancelClusterCommandExecution(clusterCommandExecutionId);
        }
        // Responds with 200 and an empty body once the service call returns. An exception from the
        // service skips this line.
        return Response.ok().build();
    }



    @GET
    @Path("/{" + EXECUTION_ID + "}/output")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    public String getClusterCommandExecutionOutputLog(
            @PathParam(EXECUTION_ID) Long executionId) {
        // The execution is looked up by its id alone, whatever managedClusterId holds. The stored
        // output text is returned as plain text.
        return clusterCommandExecutionService.getCommandExecution(executionId).getOutputContent();
    }

    @GET
    @Path("/{" + EXECUTION_ID + "}/error")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    public String getClusterCommandExecutionErrorLog(
            @PathParam(EXECUTION_ID) Long executionId) {
        // This mirrors the output endpoint but returns the stored error text instead.
        return clusterCommandExecutionService.getCommandExecution(executionId).getErrorContent();
    }

}
