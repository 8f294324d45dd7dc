/*
 * REST endpoints for listing, reading and editing the Oozie job definitions of one transition.
 * transitionId is set through the Lombok setter by whoever obtains this resource, and it scopes
 * every call; the two services arrive through the constructor. The read endpoint combines the
 * transition's stored definition with the formatted original from a second service into one view.
 * The update endpoint rebuilds the request body, so only path and definition come from the client.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions.formatted.OozieFormattedJobDefinitionService;

import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

@RestResource
@Setter
public class OozieTransitionJobDefinitionResource {

    /**
     * Not read from the request; it is used unchanged in every endpoint below.
     */
    private Long transitionId;

    private final OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService;
   private final OozieFormattedJobDefinitionService oozieFormattedJobDefinitionService;



    public OozieTransitionJobDefinitionResource(OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService, OozieFormattedJobDefinitionService oozieFormattedJobDefinitionService) {
        this.oozieTransitionJobDefinitionService = oozieTransitionJobDefinitionService;
        this.oozieFormattedJobDefinitionService = oozieFormattedJobDefinitionService;
    }

    @GET
    @Path("/paths")
    @Transactional
    public Response getTransitionOozieJobDefinitionPaths() {
        // Responds 200 with the distinct path list, which is empty when the transition has no
        // definitions.
        return Response.status(Response.Status.OK).entity(oozieTransitionJobDefinitionService.getTransitionJobDefinitionPaths(transitionId)).build();


    }

    @GET
    @Path("/path")
    @Transactional
    public Response getTransitionOozieJobPropertiesByPath(@QueryParam("path") String path) {
        // Both lookups use the same transitionId and path, so the view's original and edited texts
        // refer to the same job.
        return Response.status(Response.Status.OK).entity(
                OozieTransitionJobDefinitionMapper.toOozieTransitionJobPropertyView(
                        oozieTransitionJobDefinitionService.getTransitionJobDefinitionByPath(transitionId, path),
                        oozieFormattedJobDefinitionService.getJobDefinition(transitionId, path)
                )
        ).build();
    }

    @PUT
    @Path("/update")
    public Response updateTransitionOozieJobProperties(OozieTransitionJobDefinition definition) {
        // Any transitionId in the body is ignored and replaced by this resource's, so the update
        // stays within this transition; other body fields are dropped.
        OozieTransitionJobDefinition scopedDefinition = OozieTransitionJobDefinition.builder()
                .transitionId(transitionId)
                .path(definition.getPath())
                .definition(definition.getDefinition())
                .build();
        // An unknown path makes the service throw ApiException instead of returning an entity.
        return Response.status(Response.Status.OK).entity(oozieTransitionJobDefinitionService.updateJobDefinition(scopedDefinition)).build();
    }
}
