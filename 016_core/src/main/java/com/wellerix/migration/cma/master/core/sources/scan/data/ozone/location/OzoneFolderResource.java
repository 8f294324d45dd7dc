/*
 * Serves REST calls that list, create, update and delete Ozone folders for the managed cluster
 * that this sub-resource inherits from OzoneSubResource. The write handlers stamp that cluster's
 * cluster and server IDs onto the request, which overrides any values the client sent. They
 * convert the request through OzoneLocationMapper and hand the result to OzoneLocationService,
 * while reads map entities back to views. Every handler runs inside a Spring transaction. Create
 * and delete also look up the migration user's Kerberos principal for that cluster and pass it
 * along. Access needs ROLE_CMA_MIGRATOR, but delete replaces this with ROLE_CMA_OPERATOR.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSubResource;

import io.swagger.v3.oas.annotations.Operation;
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
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Tag(name = "Ozone Storage")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class OzoneFolderResource extends OzoneSubResource {


    private static final String LOCATION_ID = "locationId";
    private final OzoneLocationService ozoneLocationService;
    private final KerberosConfigProvider kerberosConfigProvider;

    /**
     * Both collaborators are supplied through the constructor and kept final.
     */
    public OzoneFolderResource(OzoneLocationService ozoneLocationService,
                               KerberosConfigProvider kerberosConfigProvider) {
        this.ozoneLocationService = ozoneLocationService;
        this.kerberosConfigProvider = kerberosConfigProvider;
    }

    /**
     * List pending Ozone Folders.
     */
    @Operation(summary = "List Ozone Folders with pending change events",
            description = "Returns all Ozone Folders (OzoneLocations) that have at least one pending "
                    + "FS_CHANGE_EVENT (completedAt is null). The locationStatus field on each view "
                    + "carries the status (NEW, SCANNED, MARKED_FOR_DELETE). "
                    + "Each view also contains the parent bucket and volume context via the bucketNamespaceView field.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Pending folders retrieved successfully")
    })
    @GET
    @Path("/pending")
    @Produces(MediaType.APPLICATION_JSON)
    @Transactional(readOnly = true)
    public List<OzoneLocationView> getPendingFolders() {
        // Only locations with a non-null bucket namespace are mapped, so each returned view has a
        // bucket to describe. The read-only transaction stays open while the mapper reads the
        // entities' labels, events and policies.
        return ozoneLocationService.getPendingLocations(getManagedClusterId()).stream()
                .filter(loc -> loc.getBucketNamespace() != null)
                .map(OzoneLocationMapper::toOzoneLocationView)
                .toList();
    }

    @Operation(summary = "Create new Ozone Folders",
            description = "Creates one or more Ozone Folders inside the specified Bucket. "
                    + "Non-existent intermediate folders are also created. Publishes a storage-folder-created SSE event.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "201", description = "Folders created"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @POST
    @Transactional
    public Response createFolders(@NotNull @Valid OzoneLocationView request) {

        // The principal is resolved before anything is saved, because the mapper embeds it in the
        // scan result.
        String kerberosPrincipal = kerberosConfigProvider.getMigrationUserName(getManagedClusterId());
        // Setting both IDs here is required: OzoneLocationMapper.toEntity throws
        // IllegalArgumentException if either is null, and that would abort the request.
        request.setClusterId(getManagedClusterId().getClusterId());
        request.setServerId(getManagedClusterId().getServerId());
        // The single view becomes a FOLDER_ONLY scan result whose parent path is derived from the
        // view's path.
        ozoneLocationService.saveOzoneLocations(
                OzoneLocationMapper.toOzoneScanFolderResult(request, kerberosPrincipal),
                false);
        // The response is 201 with no body and no Location header.
        return Response.status(Response.Status.CREATED).build();
    }

    @Operation(summary = "Modify an Ozone Folder",
            description = "Renames a single Ozone Folder by creating a rename change event. "
                    + "Publishes a storage-folder-updated SSE event.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Folder rename event recorded"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Bucket or folder not found")
    })
    @PUT
    @Path("/{" + LOCATION_ID + "}")
    @Transactional
    public Response updateFolder(
            @PathParam(LOCATION_ID) Long locationId,
            @NotNull @Valid OzoneLocationView request) {
        // The ID from the URL path replaces whatever ID the body carried, so the path decides
        // which location is updated.
        request.setId(locationId);
        request.setClusterId(getManagedClusterId().getClusterId());
        request.setServerId(getManagedClusterId().getServerId());
        // The converted entity is wrapped in a one-element list for the service's batch method.
        // toEntity also throws here if the cluster IDs are missing.
        ozoneLocationService.updateOzoneLocations(List.of(OzoneLocationMapper.toEntity(request)));
        return Response.ok().build();
    }

    @Operation(summary = "Delete Ozone Folders",
            description = "Deletes one or more Ozone Folders from a Bucket. Publishes a storage-folder-deleted SSE event.")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "Folders deleted"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @DELETE
    @Path("/{" + LOCATION_ID + "}")
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @Transactional
    public Response deleteFolders(
            @PathParam(LOCATION_ID) Long locationId) {


        // The principal is looked up for the managed cluster in the same way as in createFolders.
        String kerberosPrincipal = kerberosConfigProvider.getMigrationUserName(getManagedClusterId());
        // The single path ID is wrapped in a one-element set. The scanning mode is passed by its
        // enum name, as a String.
        ozoneLocationService.deleteOrStatusUpdateLocations(Set.of(locationId),
                FSScanningModeType.FOLDER_ONLY.name(), kerberosPrincipal);
        // On success the response is 204 with no body.
        return Response.noContent().build();
    }
}
