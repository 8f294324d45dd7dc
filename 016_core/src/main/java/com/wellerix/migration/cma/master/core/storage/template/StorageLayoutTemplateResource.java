/*
 * Exposes storage layout templates over JAX-RS under /storage-layout-templates to callers holding
 * the migrator role. Each endpoint delegates to StorageLayoutTemplateService and converts the
 * returned entities to StorageLayoutTemplateView for the response body. On create, the logged-in
 * user's username is stamped as the creator. Update and delete rely on the service to refuse
 * templates whose creator is SYSTEM. Name clashes come back from the service as
 * ValidationException, and unknown ids come back as StorageLayoutTemplateNotFoundException.
 */
package com.wellerix.migration.cma.master.core.storage.template;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.storage.StorageLayoutTemplate;
import com.wellerix.migration.cma.master.commons.security.UserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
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
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;
import jakarta.ws.rs.core.UriInfo;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource for managing storage layout templates.
 */
@Tag(name = "Storage Layout Templates", description = "Manage storage layout templates for Ozone structure")
@Path("/storage-layout-templates")
@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class StorageLayoutTemplateResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorageLayoutTemplateResource.class);

    /**
     * Holds every template rule, such as name uniqueness, SYSTEM protection and not-found lookups,
     * while this class only adapts HTTP calls to it.
     */
    private final StorageLayoutTemplateService service;
    /**
     * Supplies the authenticated user whose username becomes the creator of new templates.
     */
    private final UserService userService;

    /**
     * Get all storage layout templates that are available for a specific storage protocol type.
     *
     * @param storageProtocolType the storage protocol type
     * @return a list of storage layout templates
     */
    @GET
    @Operation(summary = "Get storage layout templates by type", description = "Returns storage layout templates filtered by storage protocol type")
    @ApiResponse(responseCode = "200", description = "List of storage layout templates")
    public List<StorageLayoutTemplateView> getByStorageProtocolType(
            @Parameter(description = "Storage protocol type", required = true)
            @QueryParam("storageProtocolType") @NotNull final StorageProtocolType storageProtocolType) {
        LOGGER.info("Fetching storage layout templates by storage protocol type: {}", storageProtocolType);
        // Entities are mapped to views one by one, and a protocol type with no templates gives an
        // empty list rather than an error.
        return this.service.findByStorageProtocolType(storageProtocolType).stream()
                .map(StorageLayoutTemplateView::from)
                .toList();
    }

    /**
     * Get a single storage layout template by ID.
     *
     * @param id the template ID
     * @return the storage layout template
     */
    @GET
    @Path("/{id}")
    @Operation(summary = "Get storage layout template by ID", description = "Returns a single storage layout template by its ID")
    @ApiResponses({
            // These annotations only describe outcomes in the generated OpenAPI document; they do
            // not set status codes themselves.
            @ApiResponse(responseCode = "200", description = "Storage layout template found"),
            @ApiResponse(responseCode = "404", description = "Storage layout template not found")
    })
    public StorageLayoutTemplateView getById(
            @Parameter(description = "Template ID", required = true)
            @PathParam("id") final Long id) {
        LOGGER.info("Fetching storage layout template with ID: {}", id);
        // The service throws StorageLayoutTemplateNotFoundException for an unknown id, so no null
        // check is needed before mapping.
        return StorageLayoutTemplateView.from(this.service.findById(id));
    }

    /**
     * Create a new user-defined storage layout template.
     *
     * @param request the template data containing name, template content, and storage protocol type
     * @param uriInfo the URI info for building the response location
     * @return the created storage layout template with 201 Created status
     */
    @POST
    @Operation(summary = "Create a new storage layout template",
            description = "Creates a new user-defined storage layout template. The createdBy field is automatically set to the logged-in user.")
    @ApiResponses({
            @ApiResponse(responseCode = "201", description = "Storage layout template created"),
            @ApiResponse(responseCode = "400", description = "Invalid request data or template with the given name already exists")
    })
    public Response create(@Valid @NotNull final StorageLayoutTemplateRequest request,
                           @Context final UriInfo uriInfo) {
        LOGGER.info("Creating new storage layout template: {}", request.name());
        // The full template content appears only in this trace entry, while the info entry above
        // carries just the name.
        LOGGER.trace("Request data - name: {}, template: {}, storageProtocolType: {}",
                request.name(), request.template(), request.storageProtocolType());
        // The creator comes from the logged-in user, because the request record has no createdBy
        // field.
        final String username = this.userService.getUserId().getUsername();
        // The arguments follow the service's order (name, template, creator, type), not the
        // record's order. The service rejects blank or taken names and flushes the insert, so a
        // duplicate name fails here before any response is built.
        final StorageLayoutTemplate created = this.service.create(
                request.name(), request.template(), username, request.storageProtocolType());
        // The new id is appended to the request's absolute path; for example, a POST to
        // .../storage-layout-templates that creates id 42 yields .../storage-layout-templates/42.
        final UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder()
                .path(Long.toString(created.getId()));
        // Response.created sets status 201 and uses that URI as the Location header, with the new
        // view as the body.
        return Response.created(uriBuilder.build())
                .entity(StorageLayoutTemplateView.from(created))
                .build();
    }

    /**
     * Update an existing user-created storage layout template.
     *
     * @param id the template ID to update
     * @param request the update data containing name, template content, and storage protocol type
     * @return the updated storage layout template
     */
    @PUT
    @Path("/{id}")
    @Operation(summary = "Update a storage layout template",
            description = "Updates an existing user-created storage layout template. System templates cannot be modified.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Storage layout template updated"),
            @ApiResponse(responseCode = "400", description = "Cannot modify system templates or template with the given name already exists"),
            @ApiResponse(responseCode = "404", description = "Storage layout template not found")
    })
    public Response update(@Parameter(description = "Template ID", required = true)
                           @PathParam("id") final Long id,
                           @Valid @NotNull final StorageLayoutTemplateRequest request) {
        LOGGER.info("Updating storage layout template with ID: {}, new name: {}", id, request.name());
        LOGGER.trace("Request data - id: {}, name: {}, template: {}, storageProtocolType: {}",
                id, request.name(), request.template(), request.storageProtocolType());
        // Name, content and protocol type are all replaced, and the creator stays unchanged. The
        // service checks for SYSTEM ownership before it validates the name. Resubmitting the
        // template's current name passes, because the name check excludes the template's own id.
        final StorageLayoutTemplate updated = this.service.update(
                id, request.name(), request.template(), request.storageProtocolType());
        // Returns 200 with the view of the flushed entity.
        return Response.ok(StorageLayoutTemplateView.from(updated)).build();
    }

    /**
     * Delete a user-created storage layout template.
     *
     * @param id the template ID to delete
     * @return no content response
     */
    @DELETE
    @Path("/{id}")
    @Operation(summary = "Delete a storage layout template",
            description = "Deletes a user-created storage layout template. System templates cannot be deleted.")
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Storage layout template deleted"),
            @ApiResponse(responseCode = "400", description = "Cannot delete system templates"),
            @ApiResponse(responseCode = "404", description = "Storage layout template not found")
    })
    public Response delete(@Parameter(description = "Template ID", required = true)
                           @PathParam("id") final Long id) {
        LOGGER.info("Deleting storage layout template with ID: {}", id);
        // The service loads the template first, so an unknown id raises not-found and a SYSTEM
        // template raises ValidationException instead of being deleted.
        this.service.delete(id);
        // On success the reply is 204 with no body.
        return Response.noContent().build();
    }
}
