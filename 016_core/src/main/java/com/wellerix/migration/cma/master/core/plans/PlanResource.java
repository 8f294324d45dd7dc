/*
 * Exposes migration plans over JAX-RS under /plans. Listing, default-name generation, fetch,
 * create, update and delete are delegated to PlanService. Nested paths under a plan id are handed
 * to sub-resources obtained from the ResourceContext. Each sub-resource is given the plan id
 * before it is returned, so its own handlers work on that plan.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelResource;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingResource;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeGitHubMappingResource;
import com.wellerix.migration.cma.master.core.metadata.MetadataResource;
import com.wellerix.migration.cma.master.core.settings.plans.PlanUserSettingsResource;
import com.wellerix.migration.cma.master.core.workloads.WorkloadResource;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;
import jakarta.ws.rs.core.UriInfo;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The role restriction sits on the class, so it applies to each endpoint declared here.
 */
@Slf4j
@Path("/plans")
@RestResource
@Tag(name = "Migration Plans")
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class PlanResource {

  /**
   * Path template name shared by every {planId} segment below.
   */
  public static final String PLAN_ID = "planId";

  /**
   * Injected by JAX-RS and used to create sub-resource instances with their injection already
   * done.
   */
  @Context
  ResourceContext context;

  private final PlanService planService;

  @GET
  public List<PlanView> getPlans() {
    return planService.getPlanViews();
  }

  @GET
  @Path("/default-name")
  public DefaultPlanNameView getDefaultPlanName() {
    // The record makes the response body an object with a single defaultPlanName field.
    return new DefaultPlanNameView(planService.generateDefaultPlanName());
  }

  @GET
  @Path("/{planId}")
  public PlanView getPlan(@PathParam(PLAN_ID) Long id) {
    return planService.getPlanView(id);
  }

  @POST
  public Response createPlan(
      @Valid @NotNull CreatePlanRequest createPlanRequest,
      @Context UriInfo uriInfo) {

    final PlanView planView = planService.createPlan(createPlanRequest);

    // The Location header is the request's absolute path plus the new id; for example, a POST to
    // /plans that creates plan 42 yields /plans/42. It is sent with status 201 and the new view as
    // the body.
    final UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder()
        .path(Long.toString(planView.id()));

    return Response.created(uriBuilder.build())
        .entity(planView)
        .build();
  }

  @PUT
  @Path("/{planId}")
  public Response updatePlan(@PathParam(PLAN_ID) Long id, @Valid @NotNull UpdatePlanRequest updatePlanRequest) {
    return Response.ok(planService.updatePlan(id, updatePlanRequest)).build();
  }

  @DELETE
  @Path("/{planId}")
  public Response deletePlan(@PathParam(PLAN_ID) Long id) {
    // Responds 200 with an empty body once the service returns; any exception from the service
    // propagates instead.
    planService.deletePlan(id);
    return Response.ok().build();
  }

  @Path("/{planId}/settings")
  public PlanUserSettingsResource planUserSettingsResource(@PathParam(PLAN_ID) Long planId) {
    final var resource = context.getResource(PlanUserSettingsResource.class);
    resource.setPlanId(planId);
    return resource;
  }

  /**
   * Unlike the settings locator, this one passes the ResourceContext along with the plan id.
   */
  @Path("/{planId}/labels")
  public PlanLabelResource planLabelResource(@PathParam(PLAN_ID) Long planId) {
    final var resource = context.getResource(PlanLabelResource.class);
    resource.setPlanId(planId);
    resource.setContext(context);
    return resource;
  }

  /**
   * The context is set before the plan id here, but both are set before the resource is returned,
   * so handlers see both.
   */
  @Path("/{planId}/structure-mapping")
  public StructureMappingResource structureMappingResource(
      @PathParam(PLAN_ID) @Parameter(description = "The ID of the migration plan", required = true) Long planId) {
    final var resource = context.getResource(StructureMappingResource.class);
    resource.setContext(context);
    resource.setPlanId(planId);
    return resource;
  }

  @Path("/{planId}/metadata")
  public MetadataResource metadataResource(@Parameter(description = "The ID of the migration plan", required = true) @PathParam(PLAN_ID) Long planId) {
    final var resource = context.getResource(MetadataResource.class);
    resource.setPlanId(planId);
    resource.setContext(context);
    return resource;
  }

  @Path("/{planId}/workloads")
  public WorkloadResource transitionConfigurationResource(@PathParam(PLAN_ID) Long planId) {
    final var resource = context.getResource(WorkloadResource.class);
    resource.setPlanId(planId);
    resource.setContext(context);
    return resource;
  }

  /**
   * As with the settings locator, only the plan id is passed, not the ResourceContext.
   */
  @Path("/{planId}/cde-github-mapping")
  public CdeGitHubMappingResource cdeGitHubMappingResource(
      @Parameter(description = "The ID of the migration plan", required = true)
      @PathParam(PLAN_ID) Long planId) {
    final var resource = context.getResource(CdeGitHubMappingResource.class);
    resource.setPlanId(planId);
    return resource;
  }
}
