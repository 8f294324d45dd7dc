/*
 * REST endpoints for reading and editing a transition's Oozie job properties, open only to the
 * migrator role. The transition id does not come from the request itself; it is put in through the
 * setter before a handler runs. Each handler hands off to the service and wraps the result in a
 * 200 response. Property reads pass through the mapper, so a source value and its transition
 * override come back as one view.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_properties;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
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
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class OozieTransitionJobPropertyResource {
    public static final String TRANSITION_ID = "id";

    /**
     * Must be set before any handler runs. The property and by-path reads fail in the service's
     * context check unless it equals the transition held in the context.
     */
    @Setter
    private Long transitionId;

    private final OozieTransitionJobPropertyService oozieTransitionJobPropertyService;

    public OozieTransitionJobPropertyResource(OozieTransitionJobPropertyService oozieTransitionJobPropertyService) {
        this.oozieTransitionJobPropertyService = oozieTransitionJobPropertyService;
    }

    @GET
    @Transactional
    public Response getTransitionOozieJobProperties(@QueryParam("keyword") Optional<String> keyword) {
        return Response.status(Response.Status.OK)
                .entity(OozieTransitionJobPropertyMapper.convertToOozieTransitionJobPropertyViews(
                        oozieTransitionJobPropertyService.getTransitionJobProperties(transitionId, keyword.orElse(null))))
                .build();
    }

    @GET
    @Path("/paths")
    @Transactional
    public Response getTransitionOozieJobPropertyPaths() {
        return Response.status(Response.Status.OK).entity(
                oozieTransitionJobPropertyService.getTransitionPropertyPaths(transitionId)).build();
    }

    @GET
    @Path("/path")
    @Transactional
    public Response getTransitionOozieJobPropertiesByPath(@QueryParam("path") String path) {
        return Response.status(Response.Status.OK).entity(
                OozieTransitionJobPropertyMapper.convertToOozieTransitionJobPropertyViews(
                        oozieTransitionJobPropertyService.getPropertiesByPath(transitionId, path))).build();
    }

    @PUT
    @Path("/update")
    public Response updateTransitionOozieJobProperties(
            List<OozieTransitionJobPropertyView> views, @QueryParam("updateAll") boolean updateAll) {
        return Response.status(Response.Status.OK).entity(
                oozieTransitionJobPropertyService.updateProperties(transitionId, views, updateAll)).build();
    }
}
