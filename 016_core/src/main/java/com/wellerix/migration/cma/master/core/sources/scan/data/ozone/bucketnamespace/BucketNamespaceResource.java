/*
 * REST endpoints for the Ozone buckets of the managed cluster and for the folders and files inside
 * them. Bucket create, update, delete and the pending list go through BucketNamespaceService.
 * Request views are turned into entities by BucketNamespaceMapper, stamped with the managed
 * cluster's id. Location listings and folder create and delete are passed to OzoneLocationService,
 * and their results are mapped to views by OzoneLocationMapper. Callers need ROLE_CMA_MIGRATOR at
 * class level, except bucket deletion, which declares ROLE_CMA_OPERATOR instead. Every endpoint
 * runs in a Spring transaction, and only the pending list is read-only.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationWithHiveTables;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.RelatedServiceType;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationSortOption;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSubResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.CreateOzoneFolderRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.DeleteOzoneLocationRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;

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
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

@Tag(name = "Ozone Storage")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class BucketNamespaceResource extends OzoneSubResource {

    public static final String BUCKET_NAMESPACE_ID = "bucketNamespaceId";

    private final BucketNamespaceService bucketNamespaceService;
    private final OzoneLocationService ozoneLocationService;

    /**
     * Both services are supplied through the constructor and kept in final fields.
     */
    public BucketNamespaceResource(BucketNamespaceService bucketNamespaceService,
                                   OzoneLocationService ozoneLocationService) {
        this.bucketNamespaceService = bucketNamespaceService;
        this.ozoneLocationService = ozoneLocationService;
    }

    @Operation(
            summary = "List Ozone Buckets with pending change events",
            description = "Returns all Ozone Buckets that have at least one pending FS_CHANGE_EVENT " +
                    "(completedAt is null). The locationStatus field on each view carries the status " +
                    "(NEW, SCANNED, MARKED_FOR_DELETE). Each view also contains the parent " +
                    "volume context via the volumeNamespace field."
    )
    @ApiResponse(responseCode = "200", description = "Pending buckets retrieved successfully")
    @GET
    @Path("/pending")
    @Transactional(readOnly = true)
    public Response getPendingBuckets() {
        // Works in two steps: first the ids of buckets with incomplete change events in the
        // managed cluster, then the buckets themselves. Mapping happens inside this read-only
        // transaction, because toView reads each bucket's change events and volume.
        var ids = bucketNamespaceService.getBucketNamespaceIdsWithPendingChangeEvents(
                getManagedClusterId());
        var views = bucketNamespaceService.getBucketNamespaces(ids).stream()
                .map(BucketNamespaceMapper::toView)
                .toList();
        return Response.ok(views).build();
    }

    @Operation(
            summary = "Create a new Ozone Bucket",
            description = "Creates a new Ozone Bucket (BucketNamespace) inside the specified Volume " +
                    "and publishes a storage-bucket-created SSE event."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "201", description = "Bucket created"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Volume not found")
    })
    @POST
    @Transactional
    public Response createBucket(@NotNull @Valid BucketNamespaceView request) {
        // The target volume comes from the request body, and the cluster id is derived from the
        // managed cluster id through ClusterUtils. The response is 201 with no body.
        bucketNamespaceService.saveBucketNamespaces(request.getVolumeNamespaceId(), List.of(BucketNamespaceMapper
                .toBucketNamespace(request, ClusterUtils.getClusterId(getManagedClusterId()))));
        return Response.status(Response.Status.CREATED).build();
    }

    @Operation(
            summary = "List Ozone Locations in a Bucket",
            description = "Returns a paginated list of Ozone Locations (folders/files) for the specified Bucket, " +
                    "with optional keyword and label filtering."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Locations retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @GET
    @Transactional
    @Path("/{bucketNamespaceId}")
    public Response getByBucket(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                @QueryParam("pageSize") Optional<Integer> pageSize,
                                @QueryParam("keyword") Optional<String> keyword,
                                @QueryParam("label") List<Integer> labels,
                                @QueryParam("transitionId") Long transitionId) {
        // Missing paging parameters default to page 0 and size 50. A missing keyword is passed as
        // null, while labels and transitionId go through as received.
        return Response.status(Response.Status.OK)
                .entity(OzoneLocationMapper.toOzoneLocationViews(
                        ozoneLocationService.getByBucket(bucketNamespaceId,
                                pageNumber.orElse(0),
                                pageSize.orElse(50),
                                keyword.orElse(null),
                                labels, transitionId)))
                .build();
    }

    @Operation(
            summary = "Update an existing Ozone Bucket",
            description = "Updates the mutable fields of an Ozone Bucket. Only non-null fields in the " +
                    "request are applied. Publishes a storage-bucket-updated SSE event."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Bucket updated"),
            @ApiResponse(responseCode = "400", description = "Invalid request"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @PUT
    @Path("/{bucketNamespaceId}")
    @Transactional
    public Response updateBucket(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                 @NotNull @Valid BucketNamespaceView request) {
        // The id from the path replaces any id in the body, so the update always targets the
        // bucket named in the URL. The entity built from the view carries every field of the body,
        // nulls included. Which fields are actually applied is left to the service.
        request.setId(bucketNamespaceId);
        bucketNamespaceService.updateBucketNamespaces(List.of(
                BucketNamespaceMapper.toBucketNamespace(request, ClusterUtils.getClusterId(getManagedClusterId()))));
        return Response.ok().build();
    }

    @Operation(
            summary = "Delete an Ozone Bucket",
            description = "Deletes an Ozone Bucket and all its folders. " +
                    "Publishes a storage-bucket-deleted SSE event."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Bucket deleted"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @DELETE
    @Path("/{bucketNamespaceId}")
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @Transactional
    public Response deleteBucket(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId) {
        // The method-level @RolesAllowed replaces the class-level role for this endpoint. On
        // success the response is 204 with no body.
        bucketNamespaceService.deleteBucketNamespace(bucketNamespaceId, getManagedClusterId());
        return Response.noContent().build();
    }

    @Operation(
            summary = "List child Ozone Locations by parent ID",
            description = "Returns a paginated, sorted list of direct children of the given parent folder " +
                    "within the specified Bucket."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Children retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @GET
    @Transactional
    @Path("/{bucketNamespaceId}/children")
    public Response getChildrenByBucket(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                        @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                        @QueryParam("pageSize") Optional<Integer> pageSize,
                                        @QueryParam("sortBy") Optional<OzoneLocationSortOption> sortBy,
                                        @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                        @QueryParam("parentId") @NotNull Long parentId) {
        // parentId is required, and the value 0 is passed on as null, so the service receives no
        // parent id in that case. Paging and sorting are built from the optional query parameters
        // by getPageRequestWithSort.
        return Response.status(Response.Status.OK)
                .entity(OzoneLocationMapper.toOzoneLocationViews(
                        ozoneLocationService.getChildrenByBucket(bucketNamespaceId,
                                getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
                                parentId != 0 ? parentId : null)))
                .build();
    }

    @Operation(
            summary = "List child Ozone Locations by path prefix",
            description = "Returns a paginated, sorted list of Ozone Locations whose path starts with the " +
                    "given filter path, with optional label filtering."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Children retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @GET
    @Transactional
    @Path("/{bucketNamespaceId}/children-by-path")
    public Response getChildrenByBucketAndPath(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                               @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                               @QueryParam("pageSize") Optional<Integer> pageSize,
                                               @QueryParam("sortBy") Optional<OzoneLocationSortOption> sortBy,
                                               @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                               @QueryParam("label") List<Integer> labels,
                                               @QueryParam("filterPath") @NotNull String filterPath) {
        // filterPath is required. It is passed on with the page request and the label filters,
        // unchanged.
        return Response.status(Response.Status.OK)
                .entity(OzoneLocationMapper.toOzoneLocationViews(
                        ozoneLocationService.getChildrenByBucketAndPath(bucketNamespaceId,
                                getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
                                filterPath, labels)))
                .build();
    }

    @Operation(
            summary = "List child Ozone Locations by related services",
            description = "Returns a paginated, sorted list of Ozone Locations under the given path " +
                    "that are referenced by the specified related services (e.g. Hive tables or databases)."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Children retrieved successfully"),
            @ApiResponse(responseCode = "404", description = "Bucket not found")
    })
    @GET
    @Transactional
    @Path("/{bucketNamespaceId}/children-by-related-services")
    public Response getChildrenByBucketAndRelatedServices(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                                         @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                         @QueryParam("pageSize") Optional<Integer> pageSize,
                                                         @QueryParam("sortBy") Optional<OzoneLocationSortOption> sortBy,
                                                         @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                                         @QueryParam("relatedService") List<RelatedServiceType> relatedServices,
                                                         @QueryParam("filterPath") @NotNull String filterPath) {
        // The service returns locations paired with their Hive tables, so the Hive-aware mapper is
        // used instead of the plain one.
        Page<OzoneLocationWithHiveTables> ozoneLocations = ozoneLocationService.getChildrenByBucketAndRelatedServices(bucketNamespaceId,
                getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
                filterPath, relatedServices);
        return Response.status(Response.Status.OK)
                .entity(OzoneLocationMapper.toOzoneLocationViewsWithHiveTables(ozoneLocations))
                .build();
    }

    @Operation(
            summary = "Create Ozone Folders in a Bucket",
            description = "Creates new folders in the specified Ozone Bucket based on the provided request data. " +
                    "Non-existent intermediate folders will also be created. "
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Folders created successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request data"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @POST
    @Path("/{bucketNamespaceId}/folders")
    @Transactional
    public List<OzoneLocationView> createOzoneFolders(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                                      @NotNull @Valid CreateOzoneFolderRequest request) {
        // The view list is returned directly rather than wrapped in a Response, and the managed
        // cluster id is passed so the service can act on that cluster.
        return OzoneLocationMapper.toOzoneLocationViews(
                ozoneLocationService.createNewOzoneFolders(getManagedClusterId(), bucketNamespaceId, request));
    }

    @Operation(
            summary = "Delete Ozone Folders in a Bucket",
            description = "Deletes folders in the specified Ozone Bucket based on the provided request data. " +
                    "Returns the IDs of the deleted folders."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Folders deleted successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid request data"),
            @ApiResponse(responseCode = "500", description = "Internal server error")
    })
    @DELETE
    @jakarta.ws.rs.Path("/{bucketNamespaceId}/folders")
    @Transactional
    public Set<Long> deleteNewOzoneFolders(@PathParam(BUCKET_NAMESPACE_ID) Long bucketNamespaceId,
                                           @NotNull @Valid DeleteOzoneLocationRequest request) {
        // Returns the set of deleted folder ids from the service. Unlike folder creation, no
        // cluster id is passed here.
        return ozoneLocationService.deleteNewOzoneFolders(bucketNamespaceId, request);

    }
}
