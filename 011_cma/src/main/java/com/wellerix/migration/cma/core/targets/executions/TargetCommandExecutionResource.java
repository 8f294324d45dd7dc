/*
 * JAX-RS sub-resource for one target's command executions, serving a paged listing, cancellation,
 * and the raw output and error logs. Every handler reads the targetId field, which is set through
 * the Lombok-generated setter and passed to the service unchanged, even when it is null. The
 * listing goes through TargetCommandExecutionMapper, so its log bodies are truncated. The two log
 * endpoints return the full stored content as plain text.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@Setter
@RestResource
public class TargetCommandExecutionResource {

  public static final String EXECUTION_ID = "executionId";

  private TargetPK targetId;

  private final TargetCommandExecutionService targetCommandExecutionService;

  public TargetCommandExecutionResource(
      TargetCommandExecutionService targetCommandExecutionService) {
    this.targetCommandExecutionService = targetCommandExecutionService;
  }

  @GET
  @Transactional
  public Page<TargetCommandExecView> getTargetExecutions(
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize,
      @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {
    // Absent query parameters default to page 0, a page size of 50 and descending order. For
    // example, a request with only pageSize=10 is served as page 0, size 10, DESC.
    return TargetCommandExecutionMapper.toTargetCommandExecViews(
        targetCommandExecutionService.getTargetCommandExecutions(
            targetId,
            pageNumber.orElse(0),
            pageSize.orElse(50),
            sortDirection.orElse(Sort.Direction.DESC)));
  }

  @POST
  @Path("/cancel")
  public Response cancelTargetCommand(Long targetCommandExecutionId) {
    targetCommandExecutionService.cancelTargetCommand(
        targetId, targetCommandExecutionId);
    return Response.ok().build();
  }

  @GET
  @Path("/{executionId}/output")
  @Produces(MediaType.TEXT_PLAIN)
  @Transactional
  public String getTargetCommandExecutionOutputLog(
      @PathParam("executionId") Long executionId) {
    // Returns the full stored output content, unlike the listing, which caps it at LOG_MAX_SIZE.
    return targetCommandExecutionService.getTargetCommandExecution(targetId, executionId)
        .getOutputContent();
  }

  @GET
  @Path("/{executionId}/error")
  @Produces(MediaType.TEXT_PLAIN)
  @Transactional
  public String getTargetCommandExecutionErrorLog(
      @PathParam("executionId") Long executionId) {
    // Returns the full stored error content, with no truncation applied.
    return targetCommandExecutionService.getTargetCommandExecution(targetId, executionId)
        .getErrorContent();
  }
}
