/*
 * Exposes a transition's Spark execution properties over REST: GET returns them as views, and PUT
 * passes edited views to the service to update. The transition and execution IDs are not request
 * parameters here. They are fields set beforehand through setters, so they must be assigned before
 * either method runs, or the service receives nulls.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.Setter;

@RestResource
public class SparkTransitionAppExecutionPropertyResource {
    public static final String TRANSITION_ID = "id";

    @Setter
    private Long transitionId;

    @Setter
    private String executionId;

    private final SparkTransitionAppExecutionPropertyService sparkTransitionAppExecutionPropertyService;

    public SparkTransitionAppExecutionPropertyResource(SparkTransitionAppExecutionPropertyService sparkTransitionAppExecutionPropertyService) {
        this.sparkTransitionAppExecutionPropertyService = sparkTransitionAppExecutionPropertyService;
    }

    /**
     * The mapper reads each property's linked source value, so the conversion also runs inside the
     * transaction.
     */
    @GET
    @Transactional
    public Response getTransitionSparkAppExecutionProperties() {
        return Response.status(Response.Status.OK)
            .entity(SparkTransitionAppExecutionPropertyMapper.convertToSparkTransitionAppExecutionPropertyViews(sparkTransitionAppExecutionPropertyService.getTransactionProperties(transitionId, executionId)))
            .build();
    }

    /**
     * A missing updateAll query parameter binds to false. The service's return value becomes the
     * response body unchanged.
     */
    @PUT
    public Response updateTransitionSparkAppExecutionProperties(List<SparkTransitionAppExecutionPropertyView> views, @QueryParam("updateAll") boolean updateAll) {
        return Response.status(Response.Status.OK)
                .entity(sparkTransitionAppExecutionPropertyService.updateProperties(transitionId, views, updateAll))
                .build();
    }
}
