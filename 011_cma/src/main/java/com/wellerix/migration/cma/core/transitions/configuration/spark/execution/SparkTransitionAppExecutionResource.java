/*
 * Serves the JAX-RS endpoints for the Spark executions of one transition as a sub-resource. The
 * transition id and resource context come in through setters before a request is handled. Each
 * method then calls the service and wraps its result in a response. Reads and the command update
 * map records to views through the mapper, and a lookup with no match answers 404. The properties
 * path hands off to a further sub-resource that receives the same transition id and the execution
 * id.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties.SparkTransitionAppExecutionPropertiesView;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties.SparkTransitionAppExecutionPropertyResource;

import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

@RestResource
public class SparkTransitionAppExecutionResource {

    /**
     * Not a path parameter; it must be set before a request is handled, because every lookup here
     * filters on it.
     */
    @Setter
    private Long transitionId;

    /**
     * Used only to build the properties sub-resource, so it must be set before that path is
     * served.
     */
    @Setter
    ResourceContext context;

    private final SparkTransitionAppExecutionService sparkTransitionAppExecutionService;

    public SparkTransitionAppExecutionResource(SparkTransitionAppExecutionService sparkTransitionAppExecutionService) {
        this.sparkTransitionAppExecutionService = sparkTransitionAppExecutionService;
    }

    @GET
    @Transactional
    public Response getTransitionSparkAppExecutionExecutionMetadata() {
        // Returns one metadata entry per stored execution of the transition, or an empty list when
        // the transition has none.
        return Response.status(Response.Status.OK).entity(this.sparkTransitionAppExecutionService.getTransitionAppExecutionMetadata(transitionId)).build();
    }

    @GET
    @Transactional
    @Path("/{executionId}")
    public Response getTransitionSparkAppExecutionByExecutionId(@PathParam("executionId") String executionId) {
        SparkTransitionAppExecution sparkTransitionAppExecution = this.sparkTransitionAppExecutionService.getTransitionAppExecutionByExecutionId(transitionId, executionId);
        if (sparkTransitionAppExecution == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.status(Response.Status.OK).entity(
                SparkTransitionAppExecutionMapper.toSparkTransitionAppExecutionView(
                        sparkTransitionAppExecution
                )
        ).build();
    }

    @PUT
    @Transactional
    @Path("/{executionId}/generated-command")
    public Response getTransitionSparkAppExecutionGeneratedCommand(@PathParam("executionId") String executionId, SparkTransitionAppExecutionPropertiesView properties) {
        // May be null for an unknown execution id. That case answers not found.
        SparkTransitionAppExecution sparkTransitionAppExecution = this.sparkTransitionAppExecutionService.getTransitionAppExecutionByExecutionId(transitionId, executionId);
        if (sparkTransitionAppExecution == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // Answers with the command built from the posted properties; the service does not save
        // anything, so the stored record is left as it was.
        return Response.status(Response.Status.OK).entity(
                this.sparkTransitionAppExecutionService.getTransitionAppExecutionGeneratedCommand(sparkTransitionAppExecution, properties)
        ).build();
    }

    @Path("/{executionId}/properties/")
    public SparkTransitionAppExecutionPropertyResource getTransitionSparkAppExecutionPropertiesByExecutionId(@PathParam("executionId") String executionId) {
        // The context builds the sub-resource so that its own dependencies are injected; both ids
        // are then set on it before it handles the rest of the path.
        SparkTransitionAppExecutionPropertyResource resource = this.context.getResource(SparkTransitionAppExecutionPropertyResource.class);
        resource.setTransitionId(transitionId);
        resource.setExecutionId(executionId);
        return resource;
    }

    @PUT
    @Transactional
    public Response updateTransitionSparkAppExecution(SparkTransitionAppExecutionView definition) {
        // Uses the transition and execution ids from the request body, not the transitionId set on
        // this resource; an unknown pair makes the service throw an ApiException rather than
        // answering 404.
        return Response.status(Response.Status.OK).entity(
                SparkTransitionAppExecutionMapper.toSparkTransitionAppExecutionView(
                        this.sparkTransitionAppExecutionService.updateTransitionAppExecution(definition)
                )
        ).build();
    }
}
