package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.model.StartSourceCommandRequest;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.Optional;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceCommandExecutionResource {
    public static final String EXECUTION_ID = "executionId";

    /**
     * Holds the source that every endpoint acts on. It is set from outside rather than injected
     * through the constructor.
     */
    @Setter
    private SourcePK sourceId;

    private final SourceCommandExecutionService sourceCommandExecutionService;

    public SourceCommandExecutionResource(SourceCommandExecutionService sourceCommandExecutionService) {
        this.sourceCommandExecutionService = sourceCommandExecutionService;
    }

    @GET
    @Transactional
    public Page<SourceCommandExecView> getSourceCommandExecutions(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("sortDirection") Optional<Direction> sortDirection) {
        // Missing query parameters fall back to page 0, 50 items per page and descending order.
        // For example, a request with only pageSize=10 returns page 0 with 10 items, sorted
        // descending.
        return SourceCommandExecutionMapper.toSourceCommandExecViews(
                sourceCommandExecutionService.getSourceCommandExecutions(
                        sourceId,
                        pageNumber.orElse(0),
                        pageSize.orElse(50),
                        sortDirection.orElse(Direction.DESC)));
    }

    @POST
    @Path("/start")
    public Response startSourceCommand(final StartSourceCommandRequest startSourceCommandRequest) {
        // Takes the command type and user settings from the request body and the source key from
        // this resource. The service's result is returned as a view with status 202 Accepted.
        final SourceCommandExecRequest sourceCommandExecRequest = SourceCommandExecRequest.builder()
                .sourceId(sourceId)
                .sourceCommandTypeId(startSourceCommandRequest.getSourceCommandTypeId())
                .sourceCommandUserSettings(startSourceCommandRequest.getSourceCommandUserSettings())
                .build();
        return Response.status(Status.ACCEPTED)
                .entity(SourceCommandExecutionMapper.toSourceCommandExecView(sourceCommandExecutionService.startSourceCommand(sourceCommandExecRequest)))
                .build();
    }

    @POST
    @Path("/cancel")
    public Response cancelSourceCommand(Long sourceCommandExecutionId) {
        // The execution id comes from the request body, not the path. The endpoint replies with an
        // empty 200 once the service call returns.
        sourceCommandExecutionService.cancelSourceCommand(sourceId, sourceCommandExecutionId);
        return Response.ok().build();
    }

    @GET
    @Path("/{executionId}/output")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    public String getSourceCommandExecutionOutputLog(@PathParam(EXECUTION_ID) Long executionId) {
        // Returns the whole output content without truncation, unlike the views from the list
        // endpoint. The execution is looked up by both source key and execution id.
        return sourceCommandExecutionService.getSourceCommandExecution(sourceId, executionId).getOutputContent();
    }

    @GET
    @Path("/{executionId}/error")
    @Produces(MediaType.TEXT_PLAIN)
    @Transactional
    public String getSourceCommandExecutionErrorLog(@PathParam(EXECUTION_ID) Long executionId) {
        // Returns the full error content, looked up the same way as the output log.
        return sourceCommandExecutionService.getSourceCommandExecution(sourceId, executionId).getErrorContent();
    }
}
