/*
 * Exposes the flag catalog under /feature-flags. Listing reads definitions from the registry and
 * merges each one with its stored override, while writes go through the service, which checks the
 * key and value and publishes change events. Access at class level needs ROLE_CMA_OPERATOR. The
 * PUT and DELETE methods declare ROLE_CMA_ADMIN, which under Jakarta security rules replaces the
 * class role for those methods.
 */
package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.featureflags.RegisteredFeatureFlag;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.SecurityContext;

import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * REST endpoints for reading and overriding feature flags.
 *
 * <p>All endpoints require {@code ROLE_CMA_OPERATOR}. Only {@code ROLE_CMA_ADMIN} may write
 * overrides or delete them.
 */
@RestResource
@Path("/feature-flags")
@RolesAllowed("ROLE_CMA_OPERATOR")
@RequiredArgsConstructor
@Tag(name = "Feature Flags", description = "Manage feature flag overrides")
public class FeatureFlagResource {

    private final FeatureFlagRegistry registry;
    private final FeatureFlagService service;

    @GET
    @Operation(summary = "List all feature flags with their current effective values")
    @ApiResponse(responseCode = "200", description = "List of all registered feature flags")
    public List<FeatureFlagView> getAll() {
        // Builds one view per registered flag, and each view does its own override lookup, so any
        // flag in the registry appears here, plugin flags included.
        return registry.getAll().stream()
                .map(this::toView)
                .toList();
    }

    @PUT
    @Path("/{key}")
    @RolesAllowed("ROLE_CMA_ADMIN")
    @Operation(summary = "Set an operator override for a feature flag")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Override saved"),
        @ApiResponse(responseCode = "400", description = "Flag is not runtime-overridable or value is invalid"),
        @ApiResponse(responseCode = "404", description = "Unknown flag key")
    })
    public FeatureFlagView setOverride(
            @PathParam("key") String key,
            @Valid SetFeatureFlagRequest request,
            @Context SecurityContext securityContext) {
        // The caller's principal name is recorded as updatedBy; with no authenticated principal
        // the audit field falls back to the literal "system".
        String updatedBy = securityContext.getUserPrincipal() != null
                ? securityContext.getUserPrincipal().getName()
                : "system";
        // Checks, storage and the change event all happen in the service; an unknown key or a
        // non-overridable flag throws before anything is stored.
        service.setOverride(key, request.value(), updatedBy);
        // The view is built after the write so it reports the saved value, overridden=true and the
        // stored audit fields.
        return registry.find(key)
                .map(this::toView)
                .orElseThrow(() -> new FeatureFlagNotFoundException(key));
    }

    @DELETE
    @Path("/{key}")
    @RolesAllowed("ROLE_CMA_ADMIN")
    @Operation(summary = "Remove operator override, reverting flag to its default value")
    @ApiResponses({
        @ApiResponse(responseCode = "204", description = "Override removed (or no override existed)"),
        @ApiResponse(responseCode = "404", description = "Unknown flag key")
    })
    public void deleteOverride(@PathParam("key") String key) {
        // An unknown key throws from the service, while a known key without an override returns
        // normally; the void return gives an empty 204 response.
        service.deleteOverride(key);
    }

    /**
     * Mirrors the service's resolution rule: default "false" with a stored override "true" yields
     * effectiveValue "true", overridden true and the override's audit fields; with no row,
     * effectiveValue equals the default and the audit fields are null.
     */
    private FeatureFlagView toView(RegisteredFeatureFlag flag) {
        return service.getOverride(flag.key())
                .map(override -> new FeatureFlagView(
                        flag.key(),
                        flag.description(),
                        flag.type(),
                        flag.scope(),
                        flag.defaultValue(),
                        override.getValue(),
                        flag.runtimeOverridable(),
                        true,
                        override.getUpdatedAt(),
                        override.getUpdatedBy()))
                .orElseGet(() -> new FeatureFlagView(
                        flag.key(),
                        flag.description(),
                        flag.type(),
                        flag.scope(),
                        flag.defaultValue(),
                        flag.defaultValue(),
                        flag.runtimeOverridable(),
                        false,
                        null,
                        null));
    }
}
