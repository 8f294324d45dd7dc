/*
 * REST endpoints under the managed cluster for listing, creating, updating and deleting Ozone
 * volumes, listing volumes with pending changes, and listing a volume's buckets. Each endpoint
 * takes the cluster from getManagedClusterId, turns request bodies into entities and results into
 * views through the mappers, and hands the work to the volume or bucket service inside a
 * transaction. The class-level role applies to every endpoint except delete. Delete declares its
 * own role, and under Jakarta security a method-level annotation overrides the class-level one.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationSortOption;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSubResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;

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
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@Tag(name = "Ozone Storage")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class VolumeNamespaceResource extends OzoneSubResource {

    private static final String VOLUME_NAMESPACE_ID = "volumeNamespaceId";

    private final VolumeNamespaceService volumeNamespaceService;

    private final BucketNamespaceService bucketNamespaceService;

    public VolumeNamespaceResource(VolumeNamespaceService volumeNamespaceService,
                                   BucketNamespaceService bucketNamespaceService) {
        this.volumeNamespaceService = volumeNamespaceService;
        this.bucketNamespaceService = bucketNamespaceService;
    }

    @Operation(summary = "List Ozone Volumes",
            description = "Returns a paginated list of Ozone Volumes (VolumeNamespaces) for the managed cluster.")
    @ApiResponse(responseCode = "200", description = "Volumes retrieved successfully")
    @GET
    @Path("/")
    @Transactional
    public Response getVolumes(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                               @QueryParam("pageSize") Optional<Integer> pageSize,
                               @QueryParam("sortBy") Optional<OzoneLocationSortOption> sortBy,
                               @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {

        // Sorts by NAME when sortBy is missing, and passes pageNumber, pageSize and sortDirection
        // through unchanged. The mapping runs inside the transaction, while the loaded entities
        // and their events are still attached.
        return Response.status(Response.Status.OK)
                .entity(VolumeNamespaceMapper.toViews(volumeNamespaceService.getByManagedClusterId(getManagedClusterId(),
                        getPageRequestWithSort(pageNumber, pageSize,
                                Optional.of(sortBy.orElse(OzoneLocationSortOption.NAME)), sortDirection))))
                .build();
    }

    @Operation(summary = "List Ozone Volumes with pending change events",
            description = "Returns all Ozone Volumes that have at least one pending FS_CHANGE_EVENT " +
                    "(completedAt is null). The locationStatus field on each view carries the status " +
                    "(NEW, SCANNED, MARKED_FOR_DELETE).")
    @ApiResponse(responseCode = "200", description = "Pending volumes retrieved successfully")
    @GET
    @Path("/pending")
    @Transactional(readOnly = true)
    public Response getPendingVolumes() {
        // Reads the ids first, then loads the volumes with all their change events. As a result,
        // each view's locationStatus and overlay are based on the full event list.
        List<Long> ids = volumeNamespaceService.getVolumeNamespaceIdsWithPendingChangeEvents(getManagedClusterId());
        // The transaction is read-only because this endpoint only queries and maps.
        List<VolumeNamespaceView> views = volumeNamespaceService.getVolumeNamespaces(ids).stream()
                .map(VolumeNamespaceMapper::toView)
                .toList();
        return Response.ok(views).build();
    }

    @Operation(summary = "Create a new Ozone Volume",
            description = "Creates a new Ozone Volume (VolumeNamespace) under the managed cluster " +
                    "and publishes a storage-volume-created SSE event.")
    @ApiResponses({
            @ApiResponse(responseCode = "201", description = "Volume created"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Cluster not found")
    })
    @POST
    @Path("/")
    @Transactional
    public Response createVolume(@NotNull @Valid VolumeNamespaceView request) {
        // Overwrites any clusterId sent in the body with the managed cluster's id before mapping,
        // because toEntity copies clusterId into the entity.
        request.setClusterId(ClusterUtils.getClusterId(getManagedClusterId()));
        volumeNamespaceService.saveVolumeNamespaces(getManagedClusterId(), List.of(VolumeNamespaceMapper.toEntity(request)));
        return Response.status(Response.Status.CREATED).build();
    }

    @Operation(summary = "Update an existing Ozone Volume",
            description = "Updates the mutable fields of an Ozone Volume. " +
                    "Only non-null fields in the request are applied. " +
                    "Publishes a storage-volume-updated SSE event.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Volume updated"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Volume not found")
    })
    @PUT
    @Path("/{" + VOLUME_NAMESPACE_ID + "}")
    @Transactional
    public Response updateVolume(@PathParam(VOLUME_NAMESPACE_ID) Long volumeNamespaceId,
                                 @NotNull @Valid VolumeNamespaceView request) {
        // The path id replaces any id in the body, so the entity always points at the volume named
        // in the URL.
        request.setId(volumeNamespaceId);
        // As in create, the managed cluster replaces whatever cluster the client sent.
        request.setClusterId(ClusterUtils.getClusterId(getManagedClusterId()));
        volumeNamespaceService.updateVolumeNamespaces(List.of(VolumeNamespaceMapper.toEntity(request)));
        return Response.ok().build();
    }

    @Operation(summary = "Delete an Ozone Volume",
            description = "Deletes an Ozone Volume and all its children. " +
                    "Publishes a storage-volume-deleted SSE event.")
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Volume deleted"),
            @ApiResponse(responseCode = "404", description = "Volume not found")
    })
    @DELETE
    @Path("/{" + VOLUME_NAMESPACE_ID + "}")
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @Transactional
    public Response deleteVolume(@PathParam(VOLUME_NAMESPACE_ID) Long volumeNamespaceId) {
        // Passes the managed cluster id together with the volume id, and answers 204 with no body
        // when the call returns.
        volumeNamespaceService.deleteVolumeNamespace(volumeNamespaceId, getManagedClusterId());
        return Response.noContent().build();
    }

    @Operation(summary = "List Ozone Buckets by Volume",
            description = "Returns a paginated list of Ozone Buckets (BucketNamespaces) " +
                    "belonging to the specified Volume.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Buckets retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Volume not found")
    })
    @GET
    @Transactional
    @Path("/{" + VOLUME_NAMESPACE_ID + "}/buckets")
    public Response getBucketsByVolumeNamespaceId(@PathParam(VOLUME_NAMESPACE_ID) Long volumeId,
                                                  @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                  @QueryParam("pageSize") Optional<Integer> pageSize,
                                                  @QueryParam("sortBy") Optional<OzoneLocationSortOption> sortBy,
                                                  @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection) {
        // The volume id comes from the path, and sorting falls back to NAME the same way the
        // volume listing does.
        Page<BucketNamespace> page = bucketNamespaceService.getByVolumeNamespaceId(volumeId,
                getPageRequestWithSort(
                        pageNumber,
                        pageSize,
                        Optional.of(sortBy.orElse(OzoneLocationSortOption.NAME)),
                        sortDirection)
        );

        return Response.status(Response.Status.OK).entity(BucketNamespaceMapper.toViews(page)).build();
    }
}
