/*
 * JAX-RS resource for one plan's Spark app executions. It lists execution metadata, fetches a
 * single execution as a view, generates a command from posted properties and updates an execution
 * command. It also hands the properties path to a sub-resource. The endpoints read the plan id
 * from a field, not from the path, so that field must be set through its setter before any request
 * is handled. Work is delegated to PlanSparkAppExecutionService, and PlanSparkAppExecutionMapper
 * shapes entity results.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import static com.wellerix.migration.cma.master.core.configurations.spark.executions.PlanSparkAppExecutionMapper.toPlanSparkAppExecutionView;
import static jakarta.ws.rs.core.Response.Status.OK;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.model.UpdateExecutionCommandRequest;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.PlanSparkAppExecutionPropertiesView;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.PlanSparkAppExecutionPropertyResource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;

/**
 * The role requirement applies to every endpoint in this class, including the properties
 * sub-resource locator.
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class PlanSparkAppExecutionResource {

    /**
     * This field has no path parameter of its own. Each service call passes it unchanged, null
     * included.
     */
    @Setter
    private Long planId;

    /**
     * Used only to obtain the properties sub-resource, so that the container creates and injects
     * that instance.
     */
    @Setter
    ResourceContext context;

    private final PlanSparkAppExecutionService planSparkAppExecutionService;

    public PlanSparkAppExecutionResource(@Lazy PlanSparkAppExecutionService planSparkAppExecutionService) {
        this.planSparkAppExecutionService = planSparkAppExecutionService;
    }

    /**
     * The plan version is an optional query parameter and is handed to the service as an Optional.
     * The service decides what an absent version means.
     */
    @GET
    @Transactional
    public Response getPlanSparkAppExecutionExecutionMetadata(@QueryParam("planVersionNo") Optional<Integer> planVersionNo) {
        return Response.status(OK)
                .entity(planSparkAppExecutionService.getPlanSparkAppExecutionMetadata(planId, planVersionNo))
                .build();
    }


    @Operation(
            summary = "Get Plan Spark App Execution by Execution ID",
            description = "Retrieve detailed information about a specific Plan Spark App Execution using its Execution ID."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved the Plan Spark App Execution."),
            @ApiResponse(responseCode = "404", description = "Plan Spark App Execution not found for the given Execution ID."),
            @ApiResponse(responseCode = "500", description = "Internal server error.")
    })
    @GET
    @Transactional
    @Path("/{appExecutionId}")
    public Response getPlanSparkAppExecutionByExecutionId(@PathParam("appExecutionId") String executionId) {
        // The service returns the entity, and the mapper converts it to a view before it is
        // serialized.
        return Response.status(OK)
                .entity(toPlanSparkAppExecutionView(planSparkAppExecutionService.getPlanSparkAppExecution(planId, executionId)))
                .build();

    }

    @Operation(
            summary = "Get Generated Command for Plan Spark App Execution",
            description = "Generate and retrieve the command for a specific Plan Spark App Execution based on provided properties."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully generated the command for the Plan Spark App Execution."),
            @ApiResponse(responseCode = "404", description = "Plan Spark App Execution not found for the given Execution ID."),
            @ApiResponse(responseCode = "500", description = "Internal server error.")
    })
    @POST
    @Transactional
    @Path("/{appExecutionId}/generated-command")
    public Response getPlanSparkAppExecutionGeneratedCommand(@PathParam("appExecutionId") String executionId, PlanSparkAppExecutionPropertiesView properties) {
        // Resolves the execution first, then passes the entity together with the request-body
        // properties to the service, which builds the command. The service's result is returned as
        // is, without the mapper.
        var planSparkAppExecution = planSparkAppExecutionService.getPlanSparkAppExecution(planId, executionId);
        return Response.status(OK)
                .entity(planSparkAppExecutionService.getPlanSparkAppExecutionGeneratedCommand(planSparkAppExecution, properties))
                .build();

    }


    // Properties

    @Path("/{appExecutionId}/properties/")
    public PlanSparkAppExecutionPropertyResource getPlanSparkAppExecutionPropertiesByExecutionId(@PathParam("appExecutionId") String executionId) {
        // This method has no HTTP method annotation, so JAX-RS treats it as a sub-resource
        // locator. The returned object handles every request under the properties path.
        var resource = context.getResource(PlanSparkAppExecutionPropertyResource.class);
        // Copies this resource's plan id and the execution id from the path onto the sub-resource,
        // scoping it to the same plan and execution.
        resource.setPlanId(planId);
        resource.setExecutionId(executionId);

        return resource;
    }

    @Operation(
            summary = "Update Execution Command for Plan Spark App Execution",
            description = "Update the execution command for a specific Plan Spark App Execution using the provided command details."
    )
    @ApiResponses(value = {
                          @ApiResponse(responseCode = "200", description = "Successfully updated the execution command for the Plan Spark App Execution."),
                          @ApiResponse(responseCode = "404", description = "Plan Spark App Execution not found for the given Execution ID."),
                          @ApiResponse(responseCode = "500", description = "Internal server error.")
    })
    @PUT
    @Transactional
    @Path("/{appExecutionId}/execution-command")
    public Response updatePlanSparkAppExecutionCommand(@PathParam("appExecutionId") String executionId,
                                                       UpdateExecutionCommandRequest request) {
        // The service applies the request and returns the resulting execution, which is mapped to
        // the same view that the single-execution GET returns.
        return Response.status(OK)
                .entity(toPlanSparkAppExecutionView(planSparkAppExecutionService.updateExecutionCommand(planId, executionId, request)))
                .build();
    }


}
