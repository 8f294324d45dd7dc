/*
 * Sub-resource locator that scopes transition configuration endpoints to one transition. Each
 * method obtains a container-managed sub-resource from the JAX-RS ResourceContext, stamps it with
 * the transition id held here, and returns it so the request continues into that object. Both
 * fields are filled through the Lombok-generated setters and must be set before any locator runs,
 * since context is dereferenced and transitionId is copied. Every route here requires
 * ROLE_CMA_MIGRATOR.
 */
package com.wellerix.migration.cma.core.transitions.configuration;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions.OozieTransitionJobDefinitionResource;
import com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties.OozieTransitionJobPropertyResource;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.SparkTransitionAppExecutionResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
@Setter
public class TransitionConfigurationResource {
    // Copied into each sub-resource this class returns; a null here is passed on unchanged.
    private Long transitionId;
    ResourceContext context;

    @Path("/oozie-job-properties")
    public OozieTransitionJobPropertyResource oozieTransitionJobPropertyResource() {

        // getResource returns an instance resolved by the container, so its constructor
        // dependencies are injected; creating it with new would leave them unset.
        OozieTransitionJobPropertyResource resource = context.getResource(OozieTransitionJobPropertyResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/oozie-job-definitions")
    public OozieTransitionJobDefinitionResource oozieTransitionJobDefinitionResource() {
        OozieTransitionJobDefinitionResource resource = context.getResource(OozieTransitionJobDefinitionResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/spark-app-executions")
    public SparkTransitionAppExecutionResource sparkTransitionAppExecutionResource() {
        SparkTransitionAppExecutionResource resource = context.getResource(SparkTransitionAppExecutionResource.class);

        resource.setTransitionId(transitionId);
        resource.setContext(context);
        return resource;
    }


}
