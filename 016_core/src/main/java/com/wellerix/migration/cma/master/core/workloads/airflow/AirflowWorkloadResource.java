/*
 * Serves a plan's CDE Airflow source/target pairs over REST: GET lists them and PUT on a target id
 * replaces that target's DAG content. Both endpoints delegate to PlanAirflowWorkloadService, using
 * the planId field as shared state that must be set before either runs.
 */
package com.wellerix.migration.cma.master.core.workloads.airflow;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * REST resource for listing and updating CDE Airflows associated with a Plan.
 */
@Setter
@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class AirflowWorkloadResource
{
    private Long planId;
    private final PlanAirflowWorkloadService planAirflowWorkloadService;

    @Operation(
            summary = "Get CDE Airflow workloads",
            description = "Returns all source→target airflow pairs for the plan based on METADATA_MAPPING."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Workloads retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Plan not found")
    })
    @GET
    public List<PlanAirflowWorkloadView> getAirflowWorkloads()
    {
        // Yields an empty list when the plan's latest version has no CDE_AIRFLOW mappings; pairs
        // missing a source or target row are skipped.
        return planAirflowWorkloadService.getAirflowWorkloads(planId);
    }

    @Operation(
            summary = "Update target CDE Airflow content",
            description = "Saves new DAG content to the target airflow. "
                    + "Parses dag_id, schedule, and active from the content."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Airflow updated successfully"),
            @ApiResponse(responseCode = "400", description = "Validation failed (e.g. conflicting dag_id)"),
            @ApiResponse(responseCode = "404", description = "Target airflow not found")
    })
    @PUT
    @Path("/{targetAirflowId}")
    public PlanAirflowWorkloadView updateAirflowWorkload(
            @PathParam("targetAirflowId") @NotNull Long targetAirflowId,
            @NotNull @Valid UpdatePlanAirflowWorkloadRequest request
    ) {
        // Throws NotFoundException unless the target is mapped in the plan's latest version; only
        // a parsed dag_id or cron overwrites stored values.
        return planAirflowWorkloadService.updateAirflowWorkload(planId, targetAirflowId, request);
    }
}
