/*
 * Exposes migration executions over JAX-RS under /executions to callers with ROLE_CMA_MIGRATOR.
 * List, read, create, update and delete delegate to TransitionService, and delete first clears the
 * Oozie job definitions of the execution. Paths below /{executionId} go to sub-resource classes
 * obtained from the injected ResourceContext. Each sub-resource receives the execution id from the
 * path before it serves the rest of the request.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions.OozieTransitionJobDefinitionService;
import com.wellerix.migration.cma.master.core.labels.executions.ExecutionLabelResource;
import com.wellerix.migration.cma.master.core.transitions.actions.ExecutionActionResource;
import com.wellerix.migration.cma.master.core.transitions.event_logs.ExecutionCreationEventResource;
import com.wellerix.migration.cma.master.core.transitions.settings.ExecutionUserSettingsResource;
import com.wellerix.migration.cma.master.core.transitions.state.ExecutionStateResource;
import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepResource;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeResource;
import com.wellerix.migration.cma.master.core.transitions.vars.ExecutionVarResource;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Tag(name = "Migration Executions", description = "Manage migration executions")
@Path("/executions")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ExecutionResource {

    public static final String EXECUTION_ID = "executionId";

    private final TransitionService transitionService;

    @Context
    ResourceContext context;
    private final OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService;

    public ExecutionResource(@Lazy TransitionService transitionService, @Lazy OozieTransitionJobDefinitionService oozieTransitionJobDefinitionService) {
        this.transitionService = transitionService;
        this.oozieTransitionJobDefinitionService = oozieTransitionJobDefinitionService;
    }

    @GET
    @Transactional
    public List<ExecutionView> getExecutions() {
        return transitionService.getTransitionViews();
    }

    /**
     * Overload of getExecutions for a single execution, whose id comes from the path; e.g. GET
     * /executions/7 loads the view for id 7.
     */
    @GET
    @Path("/{" + EXECUTION_ID + "}")
    @Transactional
    public ExecutionView getExecutions(@PathParam(EXECUTION_ID) Long id) {
        return transitionService.getTransitionView(id);
    }

    @POST
    @Transactional
    public Response createExecution(CreateExecutionRequest createExecutionRequest, @Context UriInfo uriInfo) {
        Transition transition = this.transitionService.createTransition(createExecutionRequest);
        return Response.created(uriInfo.getAbsolutePathBuilder()
                .path(Long.toString(transition.getId()))
                .build()
        ).entity(transitionService.getTransitionView(transition.getId())).build();
    }

    @PUT
    @Path("/{" + EXECUTION_ID + "}")
    public Response updateExecution(@PathParam(EXECUTION_ID) Long id, @Valid @NotNull UpdateExecutionRequest request) {
        return Response.ok(this.transitionService.updateTransition(id, request)).build();
    }

    @DELETE
    @Path("/{" + EXECUTION_ID + "}")
    @Transactional
    public Response deleteExecution(@PathParam(EXECUTION_ID) Long id) {
        oozieTransitionJobDefinitionService.deleteTransitionJobDefinitions(id);
        this.transitionService.deleteTransition(id);
        return Response.ok().build();
    }

    @Path("/{" + EXECUTION_ID + "}/steps")
    public ExecutionStepResource executionStepResource(@PathParam(EXECUTION_ID) Long executionId) {
        // The resource is obtained through the ResourceContext rather than constructed, so the
        // runtime handles its injection. The execution id from this path is set on it before it
        // handles the remaining /steps path.
        ExecutionStepResource resource = context.getResource(ExecutionStepResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }

    @Path("/{" + EXECUTION_ID + "}/actions")
    public ExecutionActionResource executionActionResource(@PathParam(EXECUTION_ID) Long executionId) {
        ExecutionActionResource resource = context.getResource(ExecutionActionResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }

    @Path("/{" + EXECUTION_ID + "}/state")
    public ExecutionStateResource executionStateResource(@PathParam(EXECUTION_ID) Long executionId) {
        ExecutionStateResource resource = context.getResource(ExecutionStateResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }

    /**
     * Takes no id. JAX-RS matching ranks the literal path /types above the /{executionId}
     * template, so "types" is not parsed as an execution id.
     */
    @Path("/types")
    public TransitionTypeResource transitionTypeResource() {
        return context.getResource(TransitionTypeResource.class);
    }

    @Path("/{" + EXECUTION_ID + "}/vars")
    public ExecutionVarResource executionVarResource(@PathParam(EXECUTION_ID) Long executionId) {
        ExecutionVarResource resource = context.getResource(ExecutionVarResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }

    /**
     * Like /types, this literal path is matched before the /{executionId} template and carries no
     * execution id.
     */
    @Path("/creation-events")
    public ExecutionCreationEventResource executionCreationEventResource() {
        return context.getResource(ExecutionCreationEventResource.class);
    }

    @Path("/{" + EXECUTION_ID + "}/settings")
    public ExecutionUserSettingsResource ExecutionUserSettingsResource(@PathParam(EXECUTION_ID) Long executionId) {
        ExecutionUserSettingsResource resource = context.getResource(ExecutionUserSettingsResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }

    @Path("/{" + EXECUTION_ID + "}/labels")
    public ExecutionLabelResource executionLabelResource(@PathParam(EXECUTION_ID) Long executionId) {
        ExecutionLabelResource resource = context.getResource(ExecutionLabelResource.class);
        resource.setExecutionId(executionId);
        return resource;
    }
}
