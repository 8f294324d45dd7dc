/*
 * Exposes label listing, creation, update, deletion and assignment over REST. Each handler
 * delegates to MasterTableLabelService. The list, create and assign handlers pass along the
 * transitionId field, which must be set through setTransitionId first. Otherwise the service's
 * transition check fails with ApiException.
 */
package com.wellerix.migration.cma.plugins.pc.label;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabelMapper;

import java.util.Optional;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class MasterTableLabelResource {

  /**
   * Package-private, mutable state shared by every request handled by this instance. Update and
   * delete do not use it.
   */
  Long transitionId;
  private final MasterTableLabelService labelService;

  public MasterTableLabelResource(MasterTableLabelService labelService) {
    this.labelService = labelService;
  }

  @GET
  public Response getLabels(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                            @QueryParam("pageSize") Optional<Integer> pageSize) {
    // Missing query parameters default to the first page (0) with 50 labels per page.
    return Response.ok(
        labelService.getLabels(transitionId, pageNumber.orElse(0), pageSize.orElse(50)))
        .build();
  }

  @POST
  @Transactional
  public Response createLabel(CreateLabelRequest createLabelRequest) {
    // Responds 201 with the mapped view of the newly saved label.
    return Response.status(Response.Status.CREATED)
        .entity(MasterTableLabelMapper.toMasterTableLabelView(labelService.createLabel(transitionId, createLabelRequest)))
        .build();
  }

  @PUT
  public Response updateLabel(UpdateLabelRequest updateLabelRequest) {
    // Returns the updated entity itself rather than a mapped view, unlike create and assign.
    return Response.ok(labelService.updateLabel(updateLabelRequest)).build();
  }

  @DELETE
  @Path("/{labelId}")
  public Response deleteLabel(@PathParam("labelId") Long labelId) {
    // Responds 200 with an empty body once the service's deleteById returns.
    labelService.deleteLabel(labelId);
    return Response.ok().build();
  }

  @PUT
  @Path("/assign")
  @Transactional
  public Response assignLabel(AssignLabelRequest labelWrapper) {
    // The response carries the label with all its merged assignments, mapped to a view.
    return Response.ok(MasterTableLabelMapper.toMasterTableLabelView(labelService.assignLabel(transitionId, labelWrapper)))
        .build();
  }

  /**
   * Must be called before any handler that depends on the transition.
   */
  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
