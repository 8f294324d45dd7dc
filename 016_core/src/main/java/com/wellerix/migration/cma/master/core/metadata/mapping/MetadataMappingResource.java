/*
 * JAX-RS resource that exposes read, create and delete of one plan's metadata mappings and hands
 * each call straight to MetadataMappingService. The plan is not taken from the request path or
 * query here. It comes from the planId field, which must be set through its setter before any
 * endpoint runs, otherwise null is passed on. Only callers with role ROLE_CMA_MIGRATOR may invoke
 * these endpoints.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingPK;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingViews;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.DeleteMetadataMappingRequests;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.NewMetadataMappingRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.QueryParam;

import java.util.Optional;
import java.util.Set;

import lombok.Setter;

import org.springframework.context.annotation.Lazy;

/**
 * The class-level role applies to all three endpoints, so none of them is reachable by other
 * roles.
 */
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class MetadataMappingResource {

    /**
     * Injected as a lazy proxy, so the real service bean is resolved on first call rather than
     * when this resource is constructed.
     */
    private final MetadataMappingService metadataMappingService;

    /**
     * Per-instance state read by every endpoint; whoever obtains this resource sets it to scope
     * the calls to one plan.
     */
    @Setter
    private Long planId;


    public MetadataMappingResource(@Lazy MetadataMappingService metadataMappingService) {
        this.metadataMappingService = metadataMappingService;
    }

    @Operation(summary = "Get metadata mappings",
            description = "Get metadata mappings for the specified migration plan and optional plan version")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Metadata mappings retrieved successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters"),
            @ApiResponse(responseCode = "404", description = "Migration plan not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @GET
    public MetadataMappingViews getMetadataMappings(
            @Parameter(description = "The version number of the migration plan. If not provided, the latest version is used.", required = false)
            @QueryParam("planVersionNo")
            final Optional<Integer> planVersionNo
    ) {
        // The Optional version is passed through unchanged; choosing a version when it is empty is
        // left to the service.
        return metadataMappingService.getMetadataMappingViews(planId, planVersionNo);
    }

    /**
     * Bean Validation runs before the body, so a missing or invalid request is rejected without
     * reaching the service.
     */
    @Operation(summary = "Create metadata mappings",
            description = "Create new metadata mappings for the specified migration plan")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Metadata mappings created successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request body"),
            @ApiResponse(responseCode = "404", description = "Migration plan not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @POST
    public MetadataMappingViews createMetadataMappings(
            @Parameter(description = "Request body containing new metadata mappings to be created", required = true)
            @NotNull
            @Valid
            final NewMetadataMappingRequest request) {
        // The response is the service's view of the mappings after creation, in the same
        // MetadataMappingViews shape as the GET endpoint.
        return metadataMappingService.createMetadataMappings(planId, request);
    }

    @Operation(summary = "Delete metadata mappings",
            description = "Delete metadata mappings for the specified migration plan")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Metadata mappings deleted successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request body"),
            @ApiResponse(responseCode = "404", description = "Migration plan not found"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @DELETE
    public Set<MetadataMappingPK> deleteMetadataMappings(
            @Parameter(description = "Request body specifying which metadata mappings to delete", required = true)
            @NotNull
            @Valid
            final DeleteMetadataMappingRequests request) {
        // Returns the primary keys the service reports for this plan, so a client can see which of
        // its requested mappings were handled.
        return metadataMappingService.deleteMetadataMappings(planId, request);
    }
}
