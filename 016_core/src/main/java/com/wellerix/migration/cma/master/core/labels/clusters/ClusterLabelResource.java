/*
 * Exposes HTTP endpoints to list, create, read, rename, delete and search the labels of one
 * managed cluster, and hands label assignment requests on to a sub-resource. Every method reads
 * managedClusterId, so it must be set through its setter before any request method runs. Each call
 * is delegated to ClusterLabelService, and returned entities are turned into
 * ClusterLabelVersionView objects by LabelMapper. Reads and writes by label id first look the
 * label up under this cluster, so an id that belongs to another cluster fails as not found.
 */
package com.wellerix.migration.cma.master.core.labels.clusters;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.labels.CreateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.UpdateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.clusters.assignment.LabelAssignmentResource;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelVersionView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class ClusterLabelResource {

  /**
   * Scopes every query and write in this resource; it is never set inside this class, only through
   * the generated setter.
   */
  @Setter
  ManagedClusterPK managedClusterId;

  /**
   * Used only by the assignment locator, to obtain a container-managed LabelAssignmentResource
   * instance.
   */
  @Setter
  ResourceContext context;

  private final ClusterLabelService clusterLabelService;

  /**
   * Absent filters are passed on as null. An absent page size becomes Integer.MAX_VALUE, so by
   * default the whole list comes back as one page. Spark compatibility results are filled in only
   * when both targetServerId and targetClusterId are given.
   */
  @GET
  public Page<ClusterLabelVersionView> getClusterLabels(@QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize, @QueryParam("keyword") Optional<String> keyword,
      @QueryParam("transitionId")Optional<Long> transitionId,
      @QueryParam("targetServerId")Optional<Long> targetServerId,
      @QueryParam("targetClusterId")Optional<String> targetClusterId) {

    return clusterLabelService.getCheckedLabels(managedClusterId, transitionId.orElse(null),
        targetServerId.orElse(null), targetClusterId.orElse(null), keyword.orElse(null),
        pageNumber.orElse(0), pageSize.orElse(Integer.MAX_VALUE));
  }

  @POST
  @Transactional
  public ClusterLabelVersionView createClusterLabel(@Valid CreateLabelRequest createLabelRequest) {

    return LabelMapper.toClusterLabelVersionView(
        clusterLabelService.createLabel(managedClusterId, createLabelRequest));
  }

  @GET
  @Path("/{labelId}")
  @Transactional
  public ClusterLabelVersionView getClusterLabel(@PathParam("labelId") Long labelId) {
    return LabelMapper.toClusterLabelVersionView(
        clusterLabelService.getLabel(labelId, managedClusterId));
  }

  @PUT
  @Path("/{labelId}")
  @Transactional
  public ClusterLabelVersionView updateClusterLabel(@PathParam("labelId") Long labelId,
      @Valid UpdateLabelRequest updateLabelRequest) {
    return LabelMapper.toClusterLabelVersionView(
        clusterLabelService.updateLabel(labelId, managedClusterId, updateLabelRequest)
    );
  }

  @DELETE
  @Path("/{labelId}")
  public void deleteClusterLabel(@PathParam("labelId") Long labelId) {
    // This lookup throws LabelNotFoundException when the id is unknown or belongs to another
    // cluster. That check matters because deleteLabel deletes by id alone.
    clusterLabelService.getLabel(labelId, managedClusterId);
    clusterLabelService.deleteLabel(labelId);
  }

  /**
   * Sub-resource locator with no HTTP method annotation, so requests under /{labelId}/ are routed
   * to the returned resource after it receives this cluster and label id.
   */
  @Path("/{labelId}/")
  public LabelAssignmentResource clusterLabelAssignmentResource(@PathParam("labelId") Long labelId) {
    LabelAssignmentResource resource = context.getResource(LabelAssignmentResource.class);
    resource.setManagedClusterId(managedClusterId);
    resource.setLabelId(labelId);
    return resource;
  }

  /**
   * Keyword-only search with no transition or target filters. Unlike the main list, it defaults to
   * a page size of 50 instead of an unbounded page.
   */
  @GET
  @Deprecated
  @Path("/search")
  public Response searchClusterLabels(@QueryParam("keyword") String keyword,
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize) {

    Page<ClusterLabelVersionView> page = clusterLabelService.getCheckedLabels(managedClusterId, null, null, null, keyword,
        pageNumber.orElse(0), pageSize.orElse(50));
    return Response.ok(page).build();
  }

}
