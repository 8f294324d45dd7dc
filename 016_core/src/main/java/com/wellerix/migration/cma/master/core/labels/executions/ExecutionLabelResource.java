/*
 * Exposes one paged GET endpoint that lists the plan label versions linked to a single execution.
 * executionId is not read from the request. It is a mutable field set through the Lombok setter,
 * so whatever locates this resource must call setExecutionId before the method runs, or null is
 * passed to PlanLabelVersionService.
 */
package com.wellerix.migration.cma.master.core.labels.executions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionService;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionView;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.data.domain.Page;

@Setter
@RequiredArgsConstructor
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ExecutionLabelResource {
    /**
     * Annotation values must be compile-time constants, so the default is kept as a String and
     * used in the OpenAPI schema. The handler parses it to 50 for the real fallback.
     */
    public static final String DEFAULT_PAGE_SIZE_STR = "50";

    private final PlanLabelVersionService planLabelVersionService;

    private Long executionId;

    @Operation(
            summary = "List Plan Labels by Execution ID",
            description = "Retrieve a paginated list of plan label versions associated with a specific execution ID."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Successful retrieval of plan label versions"),
            @ApiResponse(responseCode = "400", description = "Invalid execution ID supplied")
    })
    @GET
    public Page<PlanLabelVersionView> listExecutionLabels(
            @Schema(description = "Page number for pagination", example = "0",
                    defaultValue = "0", minimum = "0")
            @QueryParam("pageNumber") Optional<Integer> pageNumber,

            @Schema(description = "Page size for pagination", example = "10",
                    defaultValue = DEFAULT_PAGE_SIZE_STR)
            @QueryParam("pageSize") Optional<Integer> pageSize) {

        // Missing query parameters fall back to page 0 and size 50. Supplied values are passed on
        // with no range check here.
        return planLabelVersionService.getPlanLabelVersionViewsByExecutionId(
                this.executionId,
                pageNumber.orElse(0),
                pageSize.orElse(Integer.parseInt(DEFAULT_PAGE_SIZE_STR)));
    }
}
