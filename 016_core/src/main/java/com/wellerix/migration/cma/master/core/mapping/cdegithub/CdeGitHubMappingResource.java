/*
 * REST endpoints, limited to the ROLE_CMA_MIGRATOR role, that map CDE Airflow DAGs into a GitHub
 * repository layout within one migration plan. The plan id is set through the Lombok setter before
 * a request runs, and each endpoint forwards it, with the request body or a path id, to
 * CdeGitHubMappingService, which does all the work. Creation returns the service's list of mapping
 * responses. Removal has two routes: one takes the source CDE Airflow id, and the other takes a
 * target airflow id that the service resolves to the source before deleting.
 */
package com.wellerix.migration.cma.master.core.mapping.cdegithub;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.model.CdeGitHubMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.model.CdeGitHubMappingResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.util.List;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;

@Setter
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RestResource
public class CdeGitHubMappingResource {

  private final CdeGitHubMappingService cdeGitHubMappingService;
  /**
   * Scopes every call to one plan; it is passed unchecked, so it must be set before any endpoint
   * runs.
   */
  private Long planId;

  public CdeGitHubMappingResource(@Lazy CdeGitHubMappingService cdeGitHubMappingService) {
    this.cdeGitHubMappingService = cdeGitHubMappingService;
  }

  @Operation(summary = "Create CDE to GitHub mappings",
      description = "Creates bulk mappings for one or more CDE Airflow DAGs to GitHub repository structure. "
          + "DAGs are processed sequentially. Each DAG file is mapped to /repoRoot/dags/{dagId}/{dagId}.py and "
          + "all associated resources to /repoRoot/include/{serviceName}/{vcName}/{poolName}/{resourceName}.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Mappings created successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request or one of the DAGs is already mapped"),
      @ApiResponse(responseCode = "404", description = "Plan or a CDE Airflow not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @POST
  public List<CdeGitHubMappingResponse> createMapping(
      @Parameter(description = "Request containing the CDE Airflow IDs to map", required = true)
      @NotNull @Valid CdeGitHubMappingRequest request) {
    // @NotNull rejects a missing body and @Valid runs bean validation before this call, so the
    // service gets only a non-null request that passed validation.
    return cdeGitHubMappingService.createMappings(planId, request);
  }

  @Operation(summary = "Delete CDE to GitHub mapping",
      description = "Deletes the mapping for a CDE Airflow DAG and cleans up orphaned resources. "
          + "Resources shared with other mapped DAGs are preserved.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "Mapping deleted successfully"),
      @ApiResponse(responseCode = "404", description = "Plan or mapping not found"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @DELETE
  @Path("/{cdeAirflowId}")
  public void deleteMapping(
      @Parameter(description = "The ID of the CDE Airflow DAG to unmap", required = true)
      @PathParam("cdeAirflowId") Long cdeAirflowId) {
    // The method returns void, so JAX-RS answers with 204 No Content. A path segment that cannot
    // be converted to a Long fails at parameter conversion and never reaches the service.
    cdeGitHubMappingService.deleteMapping(planId, cdeAirflowId);
  }

  @Operation(summary = "Delete CDE to GitHub mapping by target airflow",
      description = "Resolves the source CDE Airflow from the target airflow ID via the metadata mapping "
          + "and deletes the full mapping. Used when unmapping is initiated from the Git/Airflow side of the metadata tab.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "Mapping deleted successfully"),
      @ApiResponse(responseCode = "404", description = "No metadata mapping found for the given target airflow"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @DELETE
  @Path("/by-target-airflow/{targetAirflowId}")
  public void deleteMappingByTargetAirflow(
      @Parameter(description = "The ID of the target CDE Airflow (git-sourced copy) on the Git side", required = true)
      @PathParam("targetAirflowId") Long targetAirflowId) {
    // The id passed here is the target (Git side) airflow, not the source. The service looks up
    // the source CDE Airflow through the metadata mapping before removing the whole mapping.
    cdeGitHubMappingService.deleteMappingByTargetAirflowId(planId, targetAirflowId);
  }
}
