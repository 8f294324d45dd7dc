/*
 * Exposes transitions over JAX-RS under /transitions: listing, fetching, creating, renaming and
 * deleting, with each result mapped to TransitionView through TransitionMapper. Nested paths are
 * subresource locators. Each locator obtains its resource from the injected ResourceContext, so
 * the container sets up that resource's own dependencies. For per-transition paths, the locator
 * then stores the id from the URL on the resource before returning it. Validation and not-found
 * errors come from TransitionService.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionResource;
import com.wellerix.migration.am2cm.server.transitions.config.TransitionConfigResource;
import com.wellerix.migration.am2cm.server.transitions.config_changes.TransitionConfigChangeResource;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateResource;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionsStateResource;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepResource;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeResource;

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
     * Injected by the JAX-RS runtime. Locators use it to create subresources with their injections
     * applied, rather than constructing them with new.
     */
    @Context
    ResourceContext context;

    private final TransitionService transitionService;

    public TransitionResource(TransitionService transitionService) {
        this.transitionService = transitionService;
    }

    /**
     * Returns every transition, ordered by id.
     */
    @GET
    public List<TransitionView> getTransitions() {
        return TransitionMapper.toTransitionView(transitionService.getTransitions());
    }

    /**
     * An unknown id surfaces as TransitionNotFoundException thrown by the service.
     */
    @GET
    @Path("/{id}")
    public TransitionView getTransitions(@PathParam("id") Long id) {
        return TransitionMapper.toTransitionView(transitionService.getTransition(id));
    }

    /**
     * Passes the request's two server ids and two cluster ids to the service. Duplicate server
     * pairs and version mismatches are rejected there.
     */
    @POST
    public TransitionView createTransition(CreateTransitionRequest createTransitionRequest) {
        return TransitionMapper.toTransitionView(transitionService.createTransition(
                createTransitionRequest.getAmbariServerId(), createTransitionRequest.getAmbariClusterId(),
                createTransitionRequest.getCmServerId(), createTransitionRequest.getCmClusterId()));
    }

    /**
     * Renames through a query parameter. A missing or empty name leaves the transition unchanged
     * and still returns 200 with its current view. The transaction spans both the lookup and the
     * save.
     */
    @PUT
    @Path("/{id}/updateTransitionName")
    @Transactional
    public Response setTransitionName(@PathParam("id") Long id, @QueryParam("transitionName") String transitionName) {
        return Response.status(Response.Status.OK).entity(TransitionMapper.toTransitionView(transitionService.updateTransitionName(id, transitionName))).build();
    }

    /**
     * The id from the URL is set before returning, so the step resource is bound to this
     * transition.
     */
    @Path("/{id}/steps")
    public TransitionStepResource transitionStepResource(@PathParam("id") Long transitionId) {
        TransitionStepResource resource = context.getResource(TransitionStepResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    /**
     * Responds 200 with no body once the service has deleted the transition.
     */
    @DELETE
    @Path("/{id}")
    public Response deleteTransition(@PathParam("id") Long id) {
        transitionService.deleteTransition(id);

        return Response.ok().build();
    }

    /**
     * Same locator pattern: the actions resource is bound to the transition id from the URL.
     */
    @Path("/{id}/actions")
    public TransitionActionResource transitionActionResource(@PathParam("id") Long transitionId) {
        TransitionActionResource resource = context.getResource(TransitionActionResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/{id}/state")
    public TransitionStateResource transitionStateResource(@PathParam("id") Long transitionId) {
        TransitionStateResource resource = context.getResource(TransitionStateResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    /**
     * A literal path with no id. JAX-RS ranks literal segments above the {id} template, so
     * /transitions/state reaches this locator instead of being read as an id.
     */
    @Path("/state")
    public TransitionsStateResource transitionsStateResource() {
        return context.getResource(TransitionsStateResource.class);
    }


    @Path("/{id}/configs")
    public TransitionConfigResource transitionConfigResource(@PathParam("id") Long transitionId) {
        TransitionConfigResource resource = context.getResource(TransitionConfigResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    /**
     * A literal path, like /state, so /transitions/types is not treated as an id.
     */
    @Path("/types")
    public TransitionTypeResource transitionTypeResource() {
        return context.getResource(TransitionTypeResource.class);
    }

    /**
     * Same locator pattern: the config changes resource is bound to the transition id from the
     * URL.
     */
    @Path("/{id}/config_changes")
    public TransitionConfigChangeResource transitionConfigChangesResource(@PathParam("id") Long transitionId) {
        TransitionConfigChangeResource resource = context.getResource(TransitionConfigChangeResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }
}
