/*
 * JAX-RS resource for a transition's Oozie job properties: listing with an optional keyword,
 * listing the distinct paths, listing by path, and bulk updating values. The transition id is not
 * a path parameter here; it arrives through the Lombok setter, and every handler passes it to
 * OozieTransitionJobPropertyService, so it has to be set before a request is handled. List
 * responses go through the mapper, so each path/key pair appears once with both its current and
 * its original value.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

@RestResource
public class OozieTransitionJobPropertyResource {

  public static final String TRANSITION_ID = "id";

  private final OozieTransitionJobPropertyService oozieTransitionJobPropertyService;

  @Setter
  private Long transitionId;

  public OozieTransitionJobPropertyResource(
      OozieTransitionJobPropertyService oozieTransitionJobPropertyService) {
    this.oozieTransitionJobPropertyService = oozieTransitionJobPropertyService;
  }

  @GET
  @Transactional
  public Response getTransitionOozieJobProperties(@QueryParam("keyword") Optional<String> keyword) {
    return Response.status(Response.Status.OK).entity(
      OozieTransitionJobPropertyMapper.convertToOozieTransitionJobPropertyViews(
        oozieTransitionJobPropertyService.getTransitionJobProperties(
          transitionId, keyword.orElse(null)))).build();
  }

  @GET
  @Path("/paths")
  @Transactional
  public Response getTransitionOozieJobPropertyPaths() {
    return Response.status(Response.Status.OK).entity(
      oozieTransitionJobPropertyService.getTransitionPropertyPaths(
        transitionId)).build();
  }

  @GET
  @Path("/path")
  @Transactional
  public Response getTransitionOozieJobPropertiesByPath(@QueryParam("path") String path) {
    return Response.status(Response.Status.OK).entity(
      OozieTransitionJobPropertyMapper.convertToOozieTransitionJobPropertyViews(
        oozieTransitionJobPropertyService.getPropertiesByPath(
          transitionId, path))).build();
  }

  @PUT
  @Path("/update")
  public Response updateTransitionOozieJobProperties(List<OozieTransitionJobPropertyView> views,
                                                     @QueryParam("updateAll") boolean updateAll) {
    return Response.status(Response.Status.OK)
        .entity(oozieTransitionJobPropertyService.updateProperties(transitionId, views, updateAll))
        .build();
  }

}
