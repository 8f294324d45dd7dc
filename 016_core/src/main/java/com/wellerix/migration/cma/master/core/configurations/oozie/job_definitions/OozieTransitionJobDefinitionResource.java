/*
 * Serves a transition's Oozie job definitions over REST: listing the paths, reading one definition
 * by path, and replacing a definition's text. Each call works within the transitionId set on the
 * instance, which ConfigurationResource fills with its plan id before returning it. Reads combine
 * the stored, editable definition with the formatted original from a second service.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions.formatted.OozieFormattedJobDefinitionService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Setter
public class OozieTransitionJobDefinitionResource {
    /**
     * Must be set before any request method runs; every lookup is scoped by it.
     */
    private Long transitionId;

    private final OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService;

    private final OozieFormattedJobDefinitionService oozieFormattedJobDefinitionService;

    public OozieTransitionJobDefinitionResource(OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService,
                                                OozieFormattedJobDefinitionService oozieFormattedJobDefinitionService) {
        this.oozieTransitionJobDefinitionService = oozieTransitionJobDefinitionService;
        this.oozieFormattedJobDefinitionService = oozieFormattedJobDefinitionService;
    }

    @GET
    @Path("/paths")
    @Transactional
    public Response getTransitionOozieJobDefinitionPaths() {
        // Body is the distinct list of paths stored for this transition, empty when there are
        // none.
        return Response.status(Response.Status.OK).entity(
                oozieTransitionJobDefinitionService.getTransitionJobDefinitionPaths(transitionId)).build();
    }

    @GET
    @Path("/path")
    @Transactional
    public Response getTransitionOozieJobPropertiesByPath(@QueryParam("path") String path) {
        // The same path query parameter drives both lookups, so the view pairs the edited text and
        // the formatted original for one file.
        return Response.status(Response.Status.OK).entity(
                OozieTransitionJobDefinitionMapper.toOozieTransitionJobPropertyView(
                        oozieTransitionJobDefinitionService.getTransitionJobDefinitionByPath(transitionId, path),
                        oozieFormattedJobDefinitionService.getJobDefinition(transitionId, path))
        ).build();
    }

    @PUT
    @Path("/update")
    public Response updateTransitionOozieJobProperties(OozieTransitionJobDefinition definition) {
        // The lookup uses this resource's transitionId, not the one in the body; only the body's
        // path and definition are read, and an unknown path raises ApiException.
        return Response.status(Response.Status.OK).entity(
                oozieTransitionJobDefinitionService.updateJobDefinition(transitionId, definition)).build();
    }
}
