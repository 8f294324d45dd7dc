/*
 * Exposes per-plan configuration sub-resources for Oozie job properties, Oozie job definitions and
 * Spark app executions. Each locator fetches its resource from the JAX-RS ResourceContext and
 * hands it this instance's planId, so planId and context must be set through the Lombok setters
 * before any locator runs. The Oozie resources receive the plan id as their transition id.
 */
package com.wellerix.migration.cma.master.core.configurations;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions.OozieTransitionJobDefinitionResource;
import com.wellerix.migration.cma.master.core.configurations.oozie.job_properties.OozieTransitionJobPropertyResource;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.PlanSparkAppExecutionResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Setter
public class ConfigurationResource {

  private Long planId;

  /**
   * Used both to create the sub-resources and, for the Spark one, passed on so it can create
   * further resources; a null context fails with a NullPointerException in every locator.
   */
  ResourceContext context;

  @Path("/oozie-job-properties")
  public OozieTransitionJobPropertyResource oozieTransitionJobPropertyResource() {
    OozieTransitionJobPropertyResource resource =
            context.getResource(OozieTransitionJobPropertyResource.class);
    resource.setTransitionId(planId);
    return resource;
  }

  @Path("/oozie-job-definitions")
  public OozieTransitionJobDefinitionResource oozieTransitionJobDefinitionResource() {
    OozieTransitionJobDefinitionResource resource =
            context.getResource(OozieTransitionJobDefinitionResource.class);
    resource.setTransitionId(planId);
    return resource;
  }

  @Path("/spark-app-executions")
  public PlanSparkAppExecutionResource sparkTransitionAppExecutionResource() {
    PlanSparkAppExecutionResource resource = context.getResource(PlanSparkAppExecutionResource.class);
    resource.setPlanId(planId);
    // Only the Spark resource gets the context as well as the id.
    resource.setContext(context);
    return resource;
  }
}
