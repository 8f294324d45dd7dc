/*
 * Exposes the structure mappings of one migration plan over REST, limited to the ROLE_CMA_MIGRATOR
 * role. The plan id is held in a field set through the Lombok setter, and every request method
 * passes it, with the query parameter or request body, to StructureMappingService or
 * AutoGenerateStructureMappingService. Reads return the service's views directly. Creation
 * converts the saved entities to views through StructureMappingMapper. Deletion returns the keys
 * of the removed mappings. The /alerts path hands off to a StructureMappingAlertResource taken
 * from the ResourceContext and copies the same plan id into it.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingPK;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingViews;
import com.wellerix.migration.cma.master.core.mapping.model.AutoGenerateStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.CreateStructureMappingRequests;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingRequests;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;

import java.util.Optional;
import java.util.Set;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;

@Setter
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RestResource
public class StructureMappingResource {

  /**
   * Set once in the constructor; all mapping reads, creates and deletes go through this service.
   */
  private final StructureMappingService structureMappingService;
  private final AutoGenerateStructureMappingService autoGenerateStructureMappingService;
  /**
   * Set through the class-level setter and used only by alertResource, which calls it without a
   * null check, so it must be set before /alerts is routed.
   */
  private ResourceContext context;
  /**
   * Scopes every call to one plan; it must be set before any request method runs, because each
   * method passes it to a service unchecked.
   */
  @Setter
  private Long planId;

  public StructureMappingResource(
      @Lazy StructureMappingService mappingService,
      @Lazy AutoGenerateStructureMappingService autoGenerateStructureMappingService) {
    this.structureMappingService = mappingService;
    this.autoGenerateStructureMappingService = autoGenerateStructureMappingService;
  }

  @Operation(summary = "Get structure mappings",
      description = "Get structure mappings for the specified migration plan and optional plan version")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Structure mappings retrieved successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request parameters"),
      @ApiResponse(responseCode = "404", description = "Migration plan not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @GET
  public StructureMappingViews getStructureMapping(
      @Parameter(description = "The version number of the migration plan. If not provided, the latest version is used.",
          required = false)
      @QueryParam("planVersionNo") Optional<Integer> planVersionNo) {
    // A missing planVersionNo query parameter arrives as an empty Optional and is passed on
    // unchanged, so the service alone decides which plan version is read.
    return structureMappingService.getStructureMappingViews(planId, planVersionNo);
  }

  @Operation(summary = "Create structure mappings",
      description = "Create new structure mappings for the specified migration plan")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Structure mappings created successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request body"),
      @ApiResponse(responseCode = "404", description = "Migration plan not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @POST
  public StructureMappingViews createStructureMappings(
      @Parameter(description = "Request body containing new structure mappings to be created",
          required = true)
      @NotNull @Valid CreateStructureMappingRequests structureMappingRequests) {
    // The service returns saved entities, not views, so the response is built by the mapper; the
    // @Valid body has already passed bean validation before this line runs.
    var structureMappings = structureMappingService.createStructureMappings(
        planId, structureMappingRequests);
    return StructureMappingMapper.toStructureMappingView(structureMappings);
  }

  @Operation(summary = "Delete structure mappings",
      description = "Delete structure mappings for the specified migration plan")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Structure mappings deleted successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request body"),
      @ApiResponse(responseCode = "404", description = "Migration plan not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @DELETE
  @Schema(description = "Delete structure mappings for the specified migration plan")
  public Set<StructureMappingPK> deleteStructureMapping(
      @Parameter(description = "Request body specifying which structure mappings to delete",
          required = true)
      @NotNull @Valid DeleteStructureMappingRequests deleteStructureMappingRequests) {
    // The response body is the set of primary keys of the mappings the service removed for this
    // plan.
    return structureMappingService.deleteStructureMappings(planId, deleteStructureMappingRequests);
  }

  @Operation(summary = "Auto-generate structure mappings",
      description = "Automatically generate structure mappings based on the specified criteria")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Structure mappings generated successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request body"),
      @ApiResponse(responseCode = "404", description = "Migration plan not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @POST
  @Path("/auto-generate")
  public void generateStructureMappingService(
      @NotNull @Valid AutoGenerateStructureMappingRequest request) {
    // The method returns void, so the response carries no body and the caller gets no result of
    // the generation.
    autoGenerateStructureMappingService.autoGenerateStructureMappings(planId, request);
  }

  /**
   * A sub-resource locator: it has no HTTP method annotation, so JAX-RS matches the rest of the
   * path below /alerts against the object this method returns.
   */
  @Path("/alerts")
  public StructureMappingAlertResource alertResource() {
    // Asking the ResourceContext for the class, rather than calling new, gives an instance with
    // its dependencies injected.
    var subResource =
        context.getResource(StructureMappingAlertResource.class);
    subResource.setPlanId(this.planId); // inject planId into the sub-resource
    return subResource;
  }
}
