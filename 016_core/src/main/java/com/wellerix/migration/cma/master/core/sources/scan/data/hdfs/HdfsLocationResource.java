/*
 * Exposes the HDFS locations of one managed cluster over REST to callers with the
 * ROLE_CMA_MIGRATOR role. Every endpoint passes the managedClusterId field to HdfsLocationService;
 * that field is set through its setter, not the constructor. The three children endpoints share
 * getPageRequestWithSort for paging and sorting. Each GET endpoint maps the service page to views
 * with HdfsLocationMapper, then hands the page content to RangerPolicyIndicatorService before
 * returning it with status 200. The folder endpoints create or delete folders through the service
 * and return its results without Ranger enrichment.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationWithHiveTables;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyIndicatorService;

import io.swagger.v3.oas.annotations.Operation;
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
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HDFS Location REST Resource.
 */
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
@RestResource
public class HdfsLocationResource {

    // Used only to trace folder creation requests.
    private static final Logger LOGGER = LoggerFactory.getLogger(HdfsLocationResource.class);

  // Not set by the constructor, so it stays null until the setter is called. Every request then
  // passes it unchanged to the service and to the Ranger enrichment.
  @Setter
  private ManagedClusterPK managedClusterId;

  private final HdfsLocationService hdfsLocationService;

  private final RangerPolicyIndicatorService rangerPolicyIndicatorService;

  /**
   * Constructor for HDFS Location REST Resource.
   *
   * @param hdfsLocationService service for HDFS locations
   * @param rangerPolicyIndicatorService service enriching views with Ranger policy indicators
   */
  public HdfsLocationResource(HdfsLocationService hdfsLocationService,
      RangerPolicyIndicatorService rangerPolicyIndicatorService) {
    this.hdfsLocationService = hdfsLocationService;
    this.rangerPolicyIndicatorService = rangerPolicyIndicatorService;
  }

  // Lists the cluster's locations with optional filters. Absent paging falls back to page 0 and
  // size 50, an absent keyword is passed as null, and an absent transitionId arrives as null. The
  // label list goes to the service as given. Unlike the children endpoints, this one builds no
  // sort order.
  @GET
  @Transactional
  public Response getHdfsLocations(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                   @QueryParam("pageSize") Optional<Integer> pageSize,
                                   @QueryParam("keyword") Optional<String> keyword,
                                   @QueryParam("label") List<Integer> labels,
                                   @QueryParam("transitionId") Long transitionId) {
    Page<HdfsLocationView> hdfsLocations = HdfsLocationMapper.toHdfsLocationViews(
      hdfsLocationService.getHdfsLocations(managedClusterId,
        pageNumber.orElse(0),
        pageSize.orElse(50),
        keyword.orElse(null),
        labels,
        transitionId));
    // Receives only the mapped views of the requested page, so only the locations on that page are
    // enriched.
    rangerPolicyIndicatorService.enrichHdfsViews(managedClusterId, hdfsLocations.getContent());
    return Response.status(Response.Status.OK).entity(hdfsLocations).build();
  }

  @GET
  @Path("/children")
  @Transactional
  public Response getChildrenHdfsLocations(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                   @QueryParam("pageSize") Optional<Integer> pageSize,
                                   @QueryParam("sortBy") Optional<HdfsLocationSortOption> sortBy,
                                   @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                   @QueryParam("parentId") @NotNull Long parentId) {
    // A parentId of 0 is turned into null before the service call, so 0 is how a client asks for
    // the no-parent case; any other value is passed through. Because of @NotNull, a request
    // without parentId fails validation.
    Page<HdfsLocationWithHiveTables> hdfsLocations = hdfsLocationService.getChildrenHdfsLocationsWithHiveTables(
        managedClusterId,
        getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
        parentId != 0 ? parentId : null);
    var hdfsLocationPage = HdfsLocationMapper.toHdfsLocationViewsWithHiveTables(hdfsLocations);
    rangerPolicyIndicatorService.enrichHdfsViews(managedClusterId, hdfsLocationPage.getContent());
    return Response.status(Response.Status.OK).entity(hdfsLocationPage).build();
  }

  @GET
  @Path("/children-by-path")
  @Transactional
  public Response getChildrenHdfsLocationsByPath(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                 @QueryParam("pageSize") Optional<Integer> pageSize,
                                                 @QueryParam("sortBy") Optional<HdfsLocationSortOption> sortBy,
                                                 @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                                 @QueryParam("label") List<Integer> labels,
                                                 @QueryParam("filterPath") @NotNull String filterPath) {
    // Paging and sorting come from getPageRequestWithSort. filterPath is required by @NotNull and
    // is passed to the service together with the label list as given.
    Page<HdfsLocationWithHiveTables> hdfsLocations = hdfsLocationService.getChildrenHdfsLocationsByPath(
        managedClusterId,
        getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
        filterPath,
        labels);
    var hdfsLocationPage = HdfsLocationMapper.toHdfsLocationViewsWithHiveTables(hdfsLocations);
    rangerPolicyIndicatorService.enrichHdfsViews(managedClusterId, hdfsLocationPage.getContent());
    return Response.status(Response.Status.OK).entity(hdfsLocationPage).build();
  }

  @GET
  @Path("/children-by-related-services")
  @Transactional
  public Response getChildrenHdfsLocationsByRelatedServices(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                                            @QueryParam("pageSize") Optional<Integer> pageSize,
                                                            @QueryParam("sortBy") Optional<HdfsLocationSortOption> sortBy,
                                                            @QueryParam("sortDirection") Optional<Sort.Direction> sortDirection,
                                                            @QueryParam("relatedService") List<RelatedServiceType> relatedServices,
                                                            @QueryParam("filterPath") @NotNull String filterPath) {
    // Follows the same flow as the label-filtered listing, but the service filters by the
    // requested related service types instead of by labels.
    Page<HdfsLocationWithHiveTables> hdfsLocations = hdfsLocationService.getChildrenHdfsLocationsByRelatedServices(
        managedClusterId,
        getPageRequestWithSort(pageNumber, pageSize, sortBy, sortDirection),
        filterPath,
        relatedServices);
    var hdfsLocationPage = HdfsLocationMapper.toHdfsLocationViewsWithHiveTables(hdfsLocations);
    rangerPolicyIndicatorService.enrichHdfsViews(managedClusterId, hdfsLocationPage.getContent());
    return Response.status(Response.Status.OK).entity(hdfsLocationPage).build();
  }

  // Builds the page request shared by the children endpoints. Missing values default to page 0,
  // size 50, ascending order and the FILE_NAME column. For example, sortBy=FILE_SIZE with no
  // direction or paging gives page 0 of size 50, sorted by fileSize ascending. PageRequest.of
  // rejects a negative page number or a size below 1 with IllegalArgumentException.
  private PageRequest getPageRequestWithSort(Optional<Integer> pageNumber,
                                             Optional<Integer> pageSize,
                                             Optional<HdfsLocationSortOption> sortBy,
                                             Optional<Sort.Direction> sortDirection) {
    // Sorting uses the enum's entity property name, never a raw client string, so only the four
    // enum properties can be sorted on.
    String sortProperty = sortBy
        .map(HdfsLocationSortOption::getColumnName)
        .orElse(HdfsLocationSortOption.FILE_NAME.getColumnName());

    return PageRequest.of(
        pageNumber.orElse(0),
        pageSize.orElse(50),
        Sort.by(sortDirection.orElse(Sort.Direction.ASC), sortProperty));
  }

  @Operation(
      summary = "Create new HDFS folders",
      description = "Create new HDFS folders at the specified paths. "
          + "Non-existent intermediate folders will also be created.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Folders created successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request data"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @POST
  @Path("/folders")
  @Transactional
  public List<HdfsLocationView> createNewHdfsFolders(@NotNull @Valid CreateHdfsLocationRequest request) {
    // Logs the whole request through its string form at trace level.
    LOGGER.trace("Creating new HDFS folders: {}", request);
    // The created locations are mapped to views but, unlike the GET results, get no Ranger
    // indicators.
    return HdfsLocationMapper.toHdfsLocationViews(hdfsLocationService.createNewHdfsFolders(managedClusterId, request));
  }

  @Operation(
      summary = "Delete new HDFS folders",
      description = "Delete HDFS folders at the specified paths. "
          + "Returns the IDs of the deleted folders.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Folders deleted successfully"),
      @ApiResponse(responseCode = "400", description = "Invalid request data"),
      @ApiResponse(responseCode = "500", description = "Internal server error")
  })
  @DELETE
  @Path("/folders")
  @Transactional
  public Set<Long> deleteNewHdfsFolders(@NotNull @Valid DeleteHdfsLocationRequest request) {
    // Returns the service's set of deleted location IDs unchanged as the response body.
    return hdfsLocationService.deleteNewHdfsFolders(managedClusterId, request);
  }
}
