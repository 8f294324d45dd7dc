/*
 * Serves the Hive SQL files of one migration plan over REST: it lists them, saves edited contents,
 * pages through the tables a file uses, rechecks a file, and hands statement requests to a nested
 * resource. The parent resource must set planId before any endpoint runs, because every operation
 * scopes its service call to that plan. Each endpoint, including the sub-resource locator, first
 * checks the Hive SQL migration feature flag. While the flag is off, every request fails with a
 * ValidationException before any service or database work happens. Results from the plan service
 * go through PlanHiveSqlFileMapper, so the entities are turned into views before they are
 * returned.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.tables.HiveSqlFileTableMapper;
import com.wellerix.migration.cma.master.core.workloads.sql.model.HiveSqlRecheckResult;
import com.wellerix.migration.cma.master.core.workloads.sql.model.SavePlanHiveSqlFileContentRequest;
import com.wellerix.migration.cma.master.core.workloads.sql.statements.PlanHiveStatementResource;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.constraints.NotBlank;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class HiveSqlResource {

    /**
     * Plan scope for this request, set by whoever locates this resource; every endpoint passes it
     * unchanged to the services.
     */
    @Setter
    private Long planId;

    /**
     * Used only by the statements locator to get a container-managed PlanHiveStatementResource
     * with its dependencies injected.
     */
    @Setter
    ResourceContext context;

    /**
     * Key read through FeatureFlagService.getEffectiveBoolean; true enables every endpoint of this
     * resource.
     */
    private static final String HIVE_SQL_MIGRATION_FLAG = "cma.hive-sql-migration-enabled";

    private final PlanHiveSqlService planHiveSqlService;

    private final PlanHiveSqlFileTableService planHiveSqlFileTableService;

    private final FeatureFlagService featureFlagService;

    @Schema(description = "Retrieves Hive SQL files associated with a migration plan.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved Hive SQL files."),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters."),
            @ApiResponse(responseCode = "404", description = "Migration plan not found.")
    })
    @GET
    @Transactional(readOnly = true)
    public List<PlanHiveSqlFileView> getPlanHiveSQLFileViews(
            @Parameter(description = "The version number of the migration plan." +
                    " If not provided, the latest version is used.") @QueryParam("planVersionNo") Optional<Integer> planVersionNo,
            @Parameter(description = "The path of the hive sql file within the migration plan.") @QueryParam("path") Optional<String> path
    ) {
        // The flag is checked before the read, so a disabled feature rejects even read-only
        // requests.
        requireHiveSqlMigrationEnabled();
        // Empty Optionals for version and path are passed through as they are, and the service
        // decides which version and files to return.
        return PlanHiveSqlFileMapper.toPlanHiveSqlFileViews(planHiveSqlService.getPlanHiveSQLFiles(planId, planVersionNo,
                path));
    }

    @POST
    public List<PlanHiveSqlFileView> savePlanHiveSQLFileContent(
            @Parameter(description = "Request body containing the Hive SQL file contents to be saved.") SavePlanHiveSqlFileContentRequest request) {
        requireHiveSqlMigrationEnabled();
        // The response lists the files the service returns after saving, mapped to views.
        return PlanHiveSqlFileMapper.toPlanHiveSqlFileViews(planHiveSqlService.saveHiveSqlFileContents(planId, request.contents()));
    }

    /**
     * Sub-resource locator with no HTTP method: it builds the resource that handles every request
     * under /statements.
     */
    @Path("/statements")
    public PlanHiveStatementResource getPlanHiveStatementResource() {
        // Checking the flag here gates every nested statement endpoint at once.
        requireHiveSqlMigrationEnabled();
        PlanHiveStatementResource planHiveStatementResource = context.getResource(PlanHiveStatementResource.class);
        // Copies this plan's id so the nested resource works on the same plan.
        planHiveStatementResource.setPlanId(planId);
        return planHiveStatementResource;
    }

    @Schema(description = "Retrieves Hive SQL tables from a specified Hive SQL file within a migration plan.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved Hive SQL tables."),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters."),
            @ApiResponse(responseCode = "404", description = "Migration plan not found.")
    })
    @GET
    @Path("/tables")
    public Response getHiveSqlFileTables(
            @Parameter(description = "The path of the hive sql file within the migration plan.", required = true) @NotBlank(message = "Path must be provided.") @QueryParam("path") String path,
            @Parameter(description = "The page number of the results to return.") @Schema(description = "The page number of the results to return.") @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @Parameter(description = "The page size of the results to return.") @Schema(description = "The page size of the results to return.") @QueryParam("pageSize") Optional<Integer> pageSize
    ) {
        requireHiveSqlMigrationEnabled();
        // Missing paging parameters default to page 0 and size 50, so a call with only a path asks
        // for the first 50 tables.
        return Response.ok().entity(
                HiveSqlFileTableMapper.toHiveSqlFileTableViews(planHiveSqlFileTableService.getHiveSqlFileTables(planId, path,
                        pageNumber.orElse(0), pageSize.orElse(50)))).build();
    }

    @Schema(description = "Rechecks a Hive SQL file by re-running the Hive3Parser and updating the statements in the database.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully rechecked the Hive SQL file."),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters."),
            @ApiResponse(responseCode = "404", description = "Migration plan or Hive SQL file not found.")
    })
    @POST
    @Path("/recheck")
    public HiveSqlRecheckResult recheckHiveSqlFile(
            @Parameter(description = "The path of the hive sql file to recheck within the migration plan.", required = true)
            @NotBlank(message = "Path must be provided.") @QueryParam("path") String path
    ) {
        requireHiveSqlMigrationEnabled();
        // The service's recheck result is returned as the response body without mapping.
        return planHiveSqlService.recheckHiveSql(planId, path);
    }

    /**
     * Shared guard, called first in every public method.
     */
    private void requireHiveSqlMigrationEnabled() {
        if (!featureFlagService.getEffectiveBoolean(HIVE_SQL_MIGRATION_FLAG)) {
            throw new ValidationException("Hive SQL migration feature is disabled.");
        }
    }

}
