/*
 * REST endpoints to read and update the Spark app execution properties of one plan execution. The
 * plan id and execution id are not request parameters. They are held in mutable fields filled
 * through the Lombok setters, so both must be set before a handler runs. Each handler passes them
 * to the property service and converts the returned entities to views with the mapper.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import static jakarta.ws.rs.core.Response.Status.OK;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.model.UpdatePlanSparkAppExecutionPropertiesRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.transaction.Transactional;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;

@RestResource
@Setter
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
public class PlanSparkAppExecutionPropertyResource {
    public static final String TRANSITION_ID = "id";

    // Request-scoped identity filled through the generated setter and read by both handlers. If it
    // is left null, it is passed on to the service as null.
    private Long planId;
    private String executionId;
    private final PlanSparkAppExecutionPropertyService planSparkAppExecutionPropertyService;

    // @Lazy makes Spring inject a proxy, so the real service bean is looked up only when a handler
    // first calls it.
    public PlanSparkAppExecutionPropertyResource(@Lazy PlanSparkAppExecutionPropertyService planSparkAppExecutionPropertyService) {
        this.planSparkAppExecutionPropertyService = planSparkAppExecutionPropertyService;
    }

    @Operation(
            summary = "Get Spark Application Execution Properties for a Plan Execution",
            description = "Retrieve the Spark Application Execution Properties associated with a specific Plan. " +
                    "Optionally, a plan version number can be provided to fetch properties for that specific version."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Successfully retrieved Spark Application Execution Properties"),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters"),
            @ApiResponse(responseCode = "404", description = "Plan or execution not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    @Transactional
    public Response getPlanSparkAppExecutionProperties(
            @Parameter(description = "The version number of the migration plan. If not provided, the latest version is used.", required = false)
            @QueryParam("planVersionNo") Optional<Integer> planVersionNo) {
        // The service call and the mapping both run inside the transaction. This lets the mapper
        // reach the linked execution property of each result while the persistence context is
        // still open. The version is forwarded as an Optional, even when it is empty.
        return Response.status(OK).entity(PlanSparkAppExecutionPropertyMapper.convertToPlanSparkAppExecutionPropertyViews(
                planSparkAppExecutionPropertyService.getPlanSparkAppExecutionProperties(planId, planVersionNo, executionId)
        )).build();
    }

    @Operation(
            summary = "Update Spark Application Execution Properties for a Plan Execution",
            description = "Update the Spark Application Execution Properties associated with a specific Plan. " +
                    "Optionally, the updateAll flag can be set to true to apply the updates across all relevant executions."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Successfully updated Spark Application Execution Properties"),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters"),
            @ApiResponse(responseCode = "404", description = "Plan or execution not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @PUT
    public List<PlanSparkAppExecutionPropertyView> updatePlanSparkAppExecutionProperties(
            @NotEmpty(message = "Requests list cannot be empty") List<@Valid UpdatePlanSparkAppExecutionPropertiesRequest> requests,
            @QueryParam("updateAll") boolean updateAll) {
        return PlanSparkAppExecutionPropertyMapper.convertToPlanSparkAppExecutionPropertyViews(
                planSparkAppExecutionPropertyService.updatePlanSparkAppExecutionProperties(planId, requests, updateAll)
        );
    }
}
