/*
 * Exposes REST endpoints that read the Hive statements stored for one migration plan. They can
 * return a paged JSON view for a single file, or a CSV download for one file or for the whole
 * plan. The plan id is set through a setter instead of a request parameter, so it must be assigned
 * before either endpoint runs. The real work is done by PlanHiveStatementService: it resolves a
 * missing plan version to the latest one, queries the repository and builds the CSV.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.statements;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.constraints.NotBlank;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;

@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
public class PlanHiveStatementResource {

    // Both endpoints read this field. If it is left unset, null is passed through to the service.
    @Setter
    private Long planId;

    private final PlanHiveStatementService planHiveStatementService;

    // The service is injected lazily, so it is only resolved when an endpoint first calls it.
    public PlanHiveStatementResource(@Lazy PlanHiveStatementService planHiveStatementService) {
        this.planHiveStatementService = planHiveStatementService;
    }

    // An absent plan version is passed through as an empty Optional, and the service then uses the
    // plan's latest version.
    @GET
    @Schema(description = "Retrieves Hive SQL statements from a specified Hive SQL file within a migration plan.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved Hive SQL statements."),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters."),
            @ApiResponse(responseCode = "404", description = "Migration plan or Hive SQL file not found.")
    })
    public Page<PlanHiveStatementView> getHiveStatementViews(
            @Parameter(description = "The path of the Hive SQL file within the migration plan.", required = true) @QueryParam("path") @NotBlank(message = "Path must be specified") String path,
            @Parameter(description = "The version number of the migration plan. If not provided, the latest version is used.") @QueryParam("planVersionNo") Optional<Integer> planVersionNo,
            @Parameter(description = "The page number of the results to return.") @Schema(description = "The page number of the results to return.") @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @Parameter(description = "The page size of the results to return.") @Schema(description = "The page size of the results to return.") @QueryParam("pageSize") Optional<Integer> pageSize
    ) {
        // Missing paging parameters default to page 0 with 50 items per page.
        return PlanHiveStatementMapper.toPlanHiveStatementViews(planHiveStatementService.getPlanHiveStatements(planId, planVersionNo, path, pageNumber.orElse(0), pageSize.orElse(50))
        );
    }

    // The path here carries no blank check, so a missing or blank path switches to the whole-plan
    // export instead of failing.
    @GET
    @Path("/export")
    public Response exportHiveStatementsByPath(
            @Parameter(description = "The path of the Hive SQL file within the migration plan.", required = true) @QueryParam("path") String path,
            @Parameter(description = "The version number of the migration plan. If not provided, the latest version is used.") @QueryParam("planVersionNo") Optional<Integer> planVersionNo
    ) {
        // With plan 7, the base name is "7_v3_hive_statements" when version 3 is given, or
        // "7_hive_statements" when no version is given.
        String fileName = planVersionNo
                .map(versionNo -> planId + "_v" + versionNo + "_hive_statements")
                .orElse(planId + "_hive_statements");
        if (StringUtils.isNotBlank(path)) {
            // Example: path "q/a.hql" gives filename "7_v3_hive_statements-q/a.csv". A trailing
            // ".hql" is replaced by ".csv"; any other path gets ".csv" appended.
            return Response.ok(planHiveStatementService.exportHiveStatementsCsvByPath(planId, planVersionNo, path))
                    .type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\"" + fileName + "-" + StringUtils.removeEnd(path, ".hql") + ".csv\"")
                    .build();
        } else {
            // The whole-plan CSV gets the plain base name, for example "7_hive_statements.csv".
            return Response.ok(planHiveStatementService.exportHiveStatementsCsv(planId, planVersionNo))
                    .type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\"" + fileName + ".csv\"")
                    .build();
        }
    }
}
