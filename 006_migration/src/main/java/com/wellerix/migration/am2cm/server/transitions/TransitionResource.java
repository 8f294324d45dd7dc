/*
 * Exposes transitions over JAX-RS under /transitions. It lists, fetches, creates, renames, clones
 * and deletes them, delegating each operation to TransitionService and converting results with
 * TransitionMapper. Nested paths go to sub-resource locators, which get a sub-resource instance
 * from the injected ResourceContext. Where the path holds a transition id, the locator sets that
 * id on the instance before returning it, so the sub-resource's handlers act on that transition.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionResource;
import com.wellerix.migration.am2cm.server.transitions.event_logs.TransitionCreationEventResource;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateResource;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionsStateResource;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepResource;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeResource;
import com.wellerix.migration.am2cm.server.transitions.vars.TransitionVarResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

@Tag(name = "Transition")
@Path("/transitions")
@RestResource
public class TransitionResource {

    /**
     * Name of the path parameter bound from the {id} segment in every templated path below.
     * Changing it means changing those templates too.
     */
    public static final String TRANSITION_ID = "id";

    /**
     * Injected by JAX-RS. The locators use it to create sub-resource instances that receive the
     * same injection as top-level resources.
     */
    @Context
    ResourceContext context;

    private final TransitionService transitionService;

    public TransitionResource(TransitionService transitionService) {
        this.transitionService = transitionService;
    }

    /**
     * Runs the service call and the mapping in one transaction, so the relations the mapper reads
     * on each transition are read inside it.
     */
    @GET
    @Transactional
    public List<TransitionView> getTransitions() {
        return TransitionMapper.toTransitionView(transitionService.getTransitions());
    }

    /**
     * Unlike the list endpoint, this method runs its mapping without an explicit transaction
     * annotation.
     */
    @GET
    @Path("/{id}")
    public TransitionView getTransitions(
            @PathParam(TRANSITION_ID) Long id) {
        return TransitionMapper.toTransitionView(transitionService.getTransition(id));
    }

    /**
     * Passes the request's four ids straight to the service. No validation happens here.
     */
    @POST
    public TransitionView createTransition(CreateTransitionRequest createTransitionRequest) {
        return TransitionMapper.toTransitionView(transitionService.createTransition(
                createTransitionRequest.getSourceServerId(),
                createTransitionRequest.getSourceClusterId(),
                createTransitionRequest.getTargetServerId(),
                createTransitionRequest.getTargetClusterId()));
    }

    /**
     * The new name comes from the transitionName query parameter. The updated transition is
     * returned with status 200.
     */
    @PUT
    @Path("/{id}/update-transition-name")
    @Transactional
    public Response setTransitionName(
            @PathParam(TRANSITION_ID) Long id,
            @QueryParam("transitionName") String transitionName) {

        return Response.status(Response.Status.OK).entity(
                TransitionMapper.toTransitionView(
                        transitionService.updateTransitionName(id, transitionName))).build();
    }

    /**
     * The transition id must be set before the step resource is returned, because its handlers run
     * only after this method ends.
     */
    @Path("/{id}/steps")
    public TransitionStepResource transitionStepResource(
            @PathParam(TRANSITION_ID) Long transitionId) {

        TransitionStepResource transitionStepResource =
                context.getResource(TransitionStepResource.class);

        transitionStepResource.setTransitionId(transitionId);
        return transitionStepResource;
    }

    /**
     * Returns an empty 200 response once the service call finishes without throwing.
     */
    @DELETE
    @Path("/{id}")
    public Response deleteTransition(@PathParam(TRANSITION_ID) Long id) {
        transitionService.deleteTransition(id);
        return Response.ok().build();
    }

    /**
     * The clone call and the mapping of its result share one transaction.
     */
    @POST
    @Path("/{id}/clone")
    @Transactional
    public TransitionView cloneTransition(@PathParam(TRANSITION_ID) Long id) {
        return TransitionMapper
                .toTransitionView(transitionService.cloneTransition(id));
    }

    /**
     * Follows the same locator pattern as steps: the id is bound before the actions resource is
     * returned.
     */
    @Path("/{id}/actions")
    public TransitionActionResource transitionActionResource(
            @PathParam(TRANSITION_ID) Long transitionId) {

        TransitionActionResource transitionActionResource =
                context.getResource(TransitionActionResource.class);

        transitionActionResource.setTransitionId(transitionId);

        return transitionActionResource;
    }

    /**
     * Per-transition state. The state across all transitions is served at /state below, which
     * needs no id.
     */
    @Path("/{id}/state")
    public TransitionStateResource transitionStateResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionStateResource transitionStatisticsResource =
                context.getResource(TransitionStateResource.class);
        transitionStatisticsResource.setTransitionId(transitionId);
        return transitionStatisticsResource;
    }

    /**
     * Takes no id. JAX-RS matching prefers this literal path over /{id} for requests to
     * /transitions/state.
     */
    @Path("/state")
    public TransitionsStateResource transitionsStateResource() {
        return context.getResource(TransitionsStateResource.class);
    }

    /**
     * No transition id is bound for the types resource.
     */
    @Path("/types")
    public TransitionTypeResource transitionTypeResource() {
        return context.getResource(TransitionTypeResource.class);
    }

    /**
     * Binds the transition id before returning the vars resource.
     */
    @Path("/{id}/vars")
    public TransitionVarResource transitionVarResource(@PathParam(TRANSITION_ID) Long transitionId) {

        TransitionVarResource transitionVarResource =
                context.getResource(TransitionVarResource.class);

        transitionVarResource.setTransitionId(transitionId);

        return transitionVarResource;
    }

    /**
     * Creation events are served without binding a transition id.
     */
    @Path("/creation-events")
    public TransitionCreationEventResource transitionCreationEventResource() {
        return context.getResource(TransitionCreationEventResource.class);
    }

}
