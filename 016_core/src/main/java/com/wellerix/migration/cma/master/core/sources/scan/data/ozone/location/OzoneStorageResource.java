/*
 * REST resource for Ozone storage on one managed cluster, open only to ROLE_CMA_MIGRATOR. It
 * forwards the volumes, buckets and folders paths to sub-resources. Each sub-resource comes from
 * the injected ResourceContext and receives the managed cluster id that this class inherits from
 * OzoneSubResource. The pending-items and structure-layout endpoints pass that same id to
 * OzoneLocationService. The context must be set before any sub-resource path is requested.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneStructureLayout;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSubResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceResource;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceResource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Tag(name = "Ozone Storage")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class OzoneStorageResource extends OzoneSubResource {

  /**
   * The service that the pending-items and layout-upload endpoints delegate to; both pass it the
   * managed cluster id.
   */
  private final OzoneLocationService ozoneLocationService;

  /**
   * Set from outside through the Lombok setter; until then it is null, and every sub-resource
   * locator would fail with a NullPointerException.
   */
  @Setter
  private ResourceContext context;

  /**
   * Accepted next to JSON by the layout upload, and used as the media type of the documented
   * example.
   */
  private static final String YAML_MEDIA_TYPE = "application/x-yaml";

  /**
   * Appears only in the OpenAPI request-body example; it is never parsed at runtime.
   */
  private static final String YAML_EXAMPLE = """
      volumes:
        - name: "my-volume"
          namespace-quota: 100
          space-quota: "10TB"
          user: "admin"
          buckets:
            - name: "my-bucket"
              create-snapshot: true
              namespace-quota: 1000
              space-quota: "1TB"
              user: "admin"
              layout: "FILE_SYSTEM_OPTIMIZED"
              replication-type: "RATIS"
              replication: "THREE"
              bucketkey: "my-encryption-key"
              enforcegdpr: false
              folders:
                - name: "data"
                  folders:
                    - name: "raw"
                    - name: "processed"
                - name: "logs"
      """;

  public OzoneStorageResource(OzoneLocationService ozoneLocationService) {
    this.ozoneLocationService = ozoneLocationService;
  }

  /**
   * A sub-resource locator: having no HTTP-method annotation, it returns the object that JAX-RS
   * uses to handle the rest of the path.
   */
  @Path("volumes")
  public VolumeNamespaceResource volumeNamespaceResource() {
    log.info("Initializing volume namespace sub-resource for managedClusterId: {}", getManagedClusterId());
    // The instance from the context does not know which cluster it serves, so the id is set before
    // it is returned; otherwise its handlers would run without a cluster scope.
    VolumeNamespaceResource resource = context.getResource(VolumeNamespaceResource.class);
    resource.setManagedClusterId(getManagedClusterId());
    return resource;
  }

  @Path("buckets")
  public BucketNamespaceResource bucketNamespaceResource() {
    log.info("Initializing bucket namespace sub-resource for managedClusterId: {}", getManagedClusterId());
    BucketNamespaceResource resource = context.getResource(BucketNamespaceResource.class);
    resource.setManagedClusterId(getManagedClusterId());
    return resource;
  }

  @Path("folders")
  public OzoneFolderResource ozoneFolderResource() {
    log.info("Initializing ozone folder sub-resource for managedClusterId: {}", getManagedClusterId());
    OzoneFolderResource resource = context.getResource(OzoneFolderResource.class);
    resource.setManagedClusterId(getManagedClusterId());
    return resource;
  }

  @GET
  @Path("pending")
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(summary = "Get pending Ozone structure changes by item type",
      description = "Returns all volumes, buckets, and folders that have at least one pending FS_CHANGE_EVENT " +
          "(completedAt is null), grouped by item type. Each item includes its parent context " +
          "(e.g. a pending bucket includes its volume name).")
  @ApiResponse(responseCode = "200", description = "Pending items grouped by type with parent context")
  public OzonePendingChangesView getPendingItems() {
    // Groups volumes, buckets and folders that still have incomplete change events into one view
    // for this cluster.
    log.info("Fetching pending Ozone items for managedClusterId: {}", getManagedClusterId());
    return ozoneLocationService.getPendingItems(getManagedClusterId());
  }

  @POST
  @Path("structure-layout")
  @Consumes( {MediaType.APPLICATION_JSON, YAML_MEDIA_TYPE})
  @Operation(
      summary = "Upload Ozone structure layout",
      description = "Uploads a YAML file defining Ozone volumes, buckets, and folder structures to be created"
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Structure layout saved successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid structure layout — malformed values or referential integrity violation")
  })
  @RequestBody(
      description = "Ozone structure layout defining volumes, buckets, and folder structures to be created",
      required = true,
      content = @Content(
          mediaType = YAML_MEDIA_TYPE,
          examples = @ExampleObject(
              name = "Ozone Structure Layout",
              summary = "Example with volumes, buckets, and folders",
              value = YAML_EXAMPLE
          )
      )
  )
  public Response uploadOzoneStructureYaml(@Valid OzoneStructureLayout ozoneStructureLayout) {
    // @Valid runs bean validation on the parsed layout before this body executes.
    log.info("Uploading Ozone structure layout for managedClusterId: {}", getManagedClusterId());
    log.trace("Input managedClusterId: {}, ozoneStructureLayout: {}", getManagedClusterId(), ozoneStructureLayout);
    try {
      // If the service throws IllegalArgumentException or ValidationException, the message is
      // returned as plain text with status 400, and any other exception propagates. On success the
      // response is 200 with no body.
      ozoneLocationService.saveOzoneStructureLayout(getManagedClusterId(), ozoneStructureLayout);
    } catch (IllegalArgumentException | ValidationException e) {
      return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build();
    }
    return Response.status(Response.Status.OK).build();
  }
}
