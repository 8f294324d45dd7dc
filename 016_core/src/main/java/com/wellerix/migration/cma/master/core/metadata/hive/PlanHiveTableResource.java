/*
 * Read-only REST endpoint that returns one page of Hive table views for a plan. The plan id is not
 * a request parameter. The parent locator sets it on this instance before the GET handler runs,
 * and the handler passes it with the paging values to the service.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import java.util.Optional;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class PlanHiveTableResource {

    private final PlanHiveTableService planHiveTableService;

    /**
     * Null until the parent locator sets it; the handler passes it to the service without checking
     * it.
     */
    @Setter
    private Long planId;

    public PlanHiveTableResource(@Lazy PlanHiveTableService planHiveTableService) {
        this.planHiveTableService = planHiveTableService;
    }

    @Operation(
            summary = "Get Hive table metadata for a migration plan",
            description = "Returns paginated Hive table metadata including mapped/unmapped status and new location for each table"
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Hive table metadata retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Migration plan not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    public Page<PlanHiveTableView> getHiveTableMetadata(
            @Parameter(description = "Page number (zero-based)", required = false)
            @Schema(description = "Page number for pagination", example = "0", defaultValue = "0")
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @Parameter(description = "Page size", required = false)
            @Schema(description = "Page size for pagination", example = "50", defaultValue = "50")
            @QueryParam("pageSize") Optional<Integer> pageSize
    ) {
        // Absent query parameters default to page 0 and size 50, matching the documented schema
        // defaults. Values that are supplied are passed through without range checks here.
        return planHiveTableService.getPlanHiveTables(
                planId,
                pageNumber.orElse(0),
                pageSize.orElse(50)
        );
    }
}
