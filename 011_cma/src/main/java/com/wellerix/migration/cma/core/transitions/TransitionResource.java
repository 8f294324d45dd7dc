/*
 * JAX-RS resource for /transitions, open only to ROLE_CMA_MIGRATOR. Top-level operations call
 * TransitionService and convert the result with TransitionMapper inside a Spring transaction.
 * Paths under a single transition are handed to sub-resource instances taken from the injected
 * ResourceContext, most of which are first given the transition id. Deletion clears Oozie job
 * definitions, Spark transition app executions and Spark target app executions before deleting the
 * transition.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.targets.datasets.workload.spark.SparkTargetAppExecutionService;
import com.wellerix.migration.cma.core.transitions.actions.TransitionActionResource;
import com.wellerix.migration.cma.core.transitions.configuration.TransitionConfigurationResource;
import com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions.OozieTransitionJobDefinitionService;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.SparkTransitionAppExecutionService;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties.SparkTransitionAppExecutionPropertyService;
import com.wellerix.migration.cma.core.transitions.event_logs.TransitionCreationEventResource;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingsResource;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateResource;
import com.wellerix.migration.cma.core.transitions.state.TransitionsStateResource;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepResource;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepView;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeResource;
import com.wellerix.migration.cma.core.transitions.vars.TransitionVarResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Tag(name = "Transition")
@Path("/transitions")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TransitionResource {
    public final static String TRANSITION_ID = "id";

    /**
     * Injected by JAX-RS and used by the locators to get sub-resource instances with their own
     * injection done.
     */
    @Context
    ResourceContext context;
    private final TransitionService transitionService;
    private final OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService;
    private final SparkTransitionAppExecutionService sparkTransitionAppExecutionService;
    private final SparkTargetAppExecutionService sparkTargetAppExecutionService;

    public TransitionResource(TransitionService transitionService,
                              OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService,
                              SparkTransitionAppExecutionPropertyService sparkTransitionAppExecutionPropertyService,
                              SparkTransitionAppExecutionService sparkTransitionAppExecutionService,
                              SparkTargetAppExecutionService sparkTargetAppExecutionService) {
        this.transitionService = transitionService;
        this.oozieTransitionJobDefinitionService = oozieTransitionJobDefinitionService;
        this.sparkTransitionAppExecutionService = sparkTransitionAppExecutionService;
        this.sparkTargetAppExecutionService = sparkTargetAppExecutionService;
    }

    /**
     * Loading and mapping run in the same transaction, so the related entities the mapper
     * navigates are read inside it.
     */
    @GET
    @Transactional
    public List<TransitionView> getTransitions() {
        return TransitionMapper.toTransitionView(transitionService.getTransitions());
    }

    @GET
    @Path("/{id}")
    @Transactional
    public TransitionView getTransitions(@PathParam(TRANSITION_ID) Long id) {
        return TransitionMapper.toTransitionView(transitionService.getTransition(id));
    }

    @POST
    @Transactional
    public TransitionView createTransition(CreateTransitionRequest createTransitionRequest) {
        return TransitionMapper.toTransitionView(transitionService.createTransition(createTransitionRequest));
    }

    /**
     * Returns the step views of the regenerated transition, not the transition view.
     */
    @POST
    @Path("/{id}/regenerate")
    @Transactional
    public List<TransitionStepView> regenerateTransition(@PathParam(TRANSITION_ID) Long transitionId) {
        return TransitionMapper.toTransitionStepViews(transitionService.regenerateTransition(transitionId));
    }

    /**
     * Set transition name.
     *
     * @param id             transition id
     * @param transitionName transition name
     * @return <code>200 OK</code>
     */
    @PUT
    @Path("/{id}/update-transition-name")
    @Transactional
    public Response setTransitionName(@PathParam("id") Long id, @QueryParam("transitionName") String transitionName) {
        // Replies 200 with the renamed transition's view as the body.
        return Response.status(Response.Status.OK)
                .entity(TransitionMapper.toTransitionView(transitionService.updateTransitionName(id, transitionName)))
                .build();
    }

    /**
     * Sub-resource locator: it has no HTTP method annotation, so JAX-RS sends the rest of the path
     * to the returned object. The transition id must be set on it first.
     */
    @Path("/{" + TRANSITION_ID + "}/steps")
    public TransitionStepResource transitionStepResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionStepResource resource = context.getResource(TransitionStepResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @DELETE
    @Path("/{id}")
    @Transactional
    public Response deleteTransition(@PathParam("id") Long id) {
        // The transition's Oozie job definitions, Spark app executions and Spark target app
        // executions are deleted before the transition itself, all within this method's
        // transaction.
        oozieTransitionJobDefinitionService.deleteTransitionJobDefinitions(id);
        sparkTransitionAppExecutionService.deleteTransitionAppExecutions(id);
        sparkTargetAppExecutionService.deleteTargetAppExecutions(id);
        transitionService.deleteTransition(id);
        // Replies 200 with an empty body.
        return Response.ok().build();
    }

    @POST
    @Path("/{id}/clone")
    @Transactional
    public TransitionView cloneTransition(@PathParam("id") Long id) {
        // Replies with the view of the newly created copy.
        return TransitionMapper.toTransitionView(transitionService.cloneTransition(id));
    }

    @Path("/{id}/actions")
    public TransitionActionResource transitionActionResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionActionResource resource = context.getResource(TransitionActionResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/{" + TRANSITION_ID + "}/state")
    public TransitionStateResource transitionStateResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionStateResource resource = context.getResource(TransitionStateResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    /**
     * This locator serves the state of all transitions and needs no id, unlike /{id}/state above.
     */
    @Path("/state")
    public TransitionsStateResource transitionsStateResource() {
        return context.getResource(TransitionsStateResource.class);
    }

    /**
     * Under JAX-RS matching, literal paths like this beat the /{id} template, so
     * /transitions/types is never read as a transition id.
     */
    @Path("/types")
    public TransitionTypeResource transitionTypeResource() {
        return context.getResource(TransitionTypeResource.class);
    }

    @Path("/{" + TRANSITION_ID + "}/vars")
    public TransitionVarResource transitionVarResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionVarResource resource = context.getResource(TransitionVarResource.class);
        resource.setTransitionId(transitionId);
        return resource;
    }

    @Path("/creation-events")
    public TransitionCreationEventResource transitionCreationEventResource() {
        return context.getResource(TransitionCreationEventResource.class);
    }

    @Path("/settings")
    public TransitionUserSettingsResource initialTransitionUserSettingsResource() {
        return context.getResource(TransitionUserSettingsResource.class);
    }

    /**
     * Besides the transition id, this locator also passes the ResourceContext to the configuration
     * resource, which no other locator here does.
     */
    @Path("/{" + TRANSITION_ID + "}/configurations")
    public TransitionConfigurationResource transitionConfigurationResource(@PathParam(TRANSITION_ID) Long transitionId) {
        TransitionConfigurationResource resource = context.getResource(TransitionConfigurationResource.class);
        resource.setTransitionId(transitionId);
        resource.setContext(context);
        return resource;
    }
}
