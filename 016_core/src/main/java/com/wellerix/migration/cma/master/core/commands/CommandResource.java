/*
 * Exposes REST endpoints under /commands, available only to ROLE_CMA_MIGRATOR, for listing,
 * starting and cancelling cluster command executions, reading their output and error logs,
 * counting ongoing ones and listing command types. Each endpoint delegates to
 * ClusterCommandExecutionService or CommandTypeService and maps the results into views. Clients
 * only ever see cluster view IDs. ManagedClusterService converts an incoming view ID into the
 * internal managed cluster ID when a command is started, and converts each returned execution's
 * cluster back through getViewId. Query endpoints run in read-only transactions, and the start and
 * cancel endpoints run in writable ones.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecView;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionMapper;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeView;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@Path("/commands")
@Tag(name = "Commands", description = "Query command executions across all clusters")
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
@RequiredArgsConstructor
public class CommandResource {

  private final ClusterCommandExecutionService clusterCommandExecutionService;
  private final CommandTypeService commandTypeService;
  // Used in both directions of ID translation: view ID to managed cluster ID for incoming
  // requests, and back to view ID for every returned execution view.
  private final ManagedClusterService managedClusterService;

  // All three filter lists go to the service unchanged, so the service decides how an absent
  // filter is treated.
  @Transactional(readOnly = true)
  @GET
  @Operation(summary = "List all command executions across all clusters",
      description = "Returns paginated command executions with optional filters by state, command type, and cluster")
  @ApiResponse(responseCode = "200", description = "Paginated list of command executions")
  public Page<ClusterCommandExecView> getCommandExecutions(
      @Parameter(description = "Filter by execution state (e.g. IN_PROGRESS, COMPLETED, FAILED)")
      @QueryParam("stateFilter") List<String> stateFilter,
      @Parameter(description = "Filter by command type")
      @QueryParam("commandTypesFilter") List<String> commandTypesFilter,
      @Parameter(description = "Filter by cluster view ID (supports multiple values)")
      @QueryParam("clusterViewIds") List<String> clusterViewIds,
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize,
      @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {
    // Missing paging parameters fall back to page 0, size 50 and descending order. For example, a
    // request with only pageSize=20 asks for page 0, 20 rows, DESC. The mapper converts the whole
    // page, resolving each execution's cluster through getViewId.
    return ClusterCommandExecutionMapper.toClusterCommandExecViews(
        clusterCommandExecutionService
            .getAllClusterCommandExecutions(
                stateFilter, commandTypesFilter, clusterViewIds, pageNumber.orElse(0), pageSize.orElse(50),
                sortDirection.orElse(Sort.Direction.DESC)),
        managedClusterService::getViewId);
  }

  // The parameter has no JAX-RS annotation, so the execution ID is read from the request body
  // rather than from the path or query. The cancellation runs in a writable transaction.
  @Transactional
  @POST
  @Path("/cancel")
  @Operation(summary = "Cancel a command execution",
      description = "Cancels an in-progress command execution by its ID")
  @ApiResponse(responseCode = "200", description = "Command execution cancelled")
  public void cancelCommandExecution(
      @Parameter(description = "The command execution ID to cancel")
      Long commandExecutionId) {
    clusterCommandExecutionService.cancelClusterCommandExecution(commandExecutionId);
  }

  @Transactional(readOnly = true)
  @GET
  @Path("/{executionId}/output")
  @Produces(MediaType.TEXT_PLAIN)
  @Operation(summary = "Get output log of a command execution")
  @ApiResponse(responseCode = "200", description = "Output log content")
  public String getCommandExecutionOutputLog(@PathParam("executionId") Long executionId) {
    // Loads the execution and returns only its stored output content as text/plain. The service
    // decides what happens when the ID is unknown.
    return clusterCommandExecutionService.getCommandExecution(executionId).getOutputContent();
  }

  @Transactional(readOnly = true)
  @GET
  @Path("/{executionId}/error")
  @Produces(MediaType.TEXT_PLAIN)
  @Operation(summary = "Get error log of a command execution")
  @ApiResponse(responseCode = "200", description = "Error log content")
  public String getCommandExecutionErrorLog(@PathParam("executionId") Long executionId) {
    // Mirrors the output endpoint but returns the stored error content instead.
    return clusterCommandExecutionService.getCommandExecution(executionId).getErrorContent();
  }

  @Transactional(readOnly = true)
  @GET
  @Path("/ongoing/count")
  @Operation(summary = "Count ongoing command executions",
      description = "Returns the number of command executions in READY_TO_GO or IN_PROGRESS state, optionally filtered by cluster view IDs")
  @ApiResponse(responseCode = "200", description = "Count of ongoing command executions")
  public long countOngoingCommands(
      @Parameter(description = "Filter by cluster view ID (supports multiple values)")
      @QueryParam("clusterViewIds") List<String> clusterViewIds) {
    // The service decides which states count as ongoing and how an empty cluster list is treated.
    return clusterCommandExecutionService.countOngoingCommandExecutions(clusterViewIds);
  }

  @Transactional
  @POST
  @Path("/start")
  @Operation(summary = "Start a command execution",
      description = "Starts a new command execution on the specified cluster")
  @ApiResponse(responseCode = "202", description = "Command execution started")
  public ClusterCommandExecView startCommandExecution(StartCommandRequest startCommandRequest) {
    // The client's cluster view ID is resolved to the internal managed cluster ID before the
    // request is built. The command type ID and the user settings are passed through unchanged.
    ClusterCommandExecRequest request = ClusterCommandExecRequest
        .builder()
        .managedClusterId(managedClusterService.getManagedClusterId(startCommandRequest.getClusterViewId()))
        .commandTypeId(startCommandRequest.getCommandTypeId())
        .clusterCommandUserSettings(startCommandRequest.getCommandUserSettings())
        .build();
    // The new execution is mapped back to a view in the same transaction, with its cluster
    // expressed as a view ID again.
    return ClusterCommandExecutionMapper
            .toClusterCommandExecView(clusterCommandExecutionService.startClusterCommandExecution(request), managedClusterService::getViewId);
  }

  @Transactional(readOnly = true)
  @GET
  @Path("/ongoing/scanning")
  @Operation(summary = "List ongoing scanning command executions",
      description = "Returns scanning command executions (DATA_SCAN, WORKFLOW_SCAN) that are in READY_TO_GO or IN_PROGRESS state, optionally filtered by cluster view IDs")
  @ApiResponse(responseCode = "200", description = "List of ongoing scanning command executions")
  public List<ClusterCommandExecView> getOngoingScanningCommands(
      @Parameter(description = "Filter by cluster view ID (supports multiple values)")
      @QueryParam("clusterViewIds") List<String> clusterViewIds) {
    // Uses the same view-ID mapping as the paged listing, but returns a plain list without paging.
    return ClusterCommandExecutionMapper
        .toClusterCommandExecViews(clusterCommandExecutionService.getOngoingScanningCommands(clusterViewIds),
        managedClusterService::getViewId);
  }

  @Transactional(readOnly = true)
  @GET
  @Path("/types")
  @Operation(summary = "List all command types")
  @ApiResponse(responseCode = "200", description = "List of command types")
  public List<CommandTypeView> getCommandTypes() {
    // Command types come from CommandTypeService and are converted by ClusterCommandMapper, not by
    // the execution mapper.
    return ClusterCommandMapper.toCommandTypeViews(commandTypeService.getClusterCommandTypes());
  }
}
