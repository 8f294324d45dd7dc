/*
 * Serves a JAX-RS resource, limited to ROLE_CMA_MIGRATOR, that lists and updates the steps of one
 * execution. Both request methods read the shared executionId field, which comes from a setter
 * rather than from the path. Each method calls TransitionStepService inside a transaction and maps
 * the returned steps to ExecutionStepView through TransitionMapper.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Response;

import java.util.List;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ExecutionStepResource {

    /**
     * Must be set before a request method runs. Both endpoints pass it unchanged to the service.
     */
    @Setter
    private Long executionId;

    private final TransitionStepService transitionStepService;


    /**
     * The service is injected through the constructor and stays fixed for the life of the
     * resource.
     */
    public ExecutionStepResource(TransitionStepService transitionStepService) {
        this.transitionStepService = transitionStepService;
    }


    /**
     * Lists every step the service returns for the current executionId, in the order the service
     * returns them.
     */
    @GET
    @Transactional
    public List<ExecutionStepView> getExecutionSteps() {
        return TransitionMapper.toTransitionStepViews(transitionStepService.getTransitionSteps(executionId));
    }


    /**
     * The step is selected by stepId within executionId. Answers 200 with the updated step view.
     */
    @PUT
    @Path("/{stepId}")
    @Transactional
    public Response updateExecutionStepAnsible(@PathParam("stepId") Long executionStepId,
                                               UpdateExecutionStepAnsibleRequest updateExecutionStepAnsibleRequest) {
        // The service both looks up and changes the step, so this method only maps and wraps the
        // result.
        return Response.ok(
                TransitionMapper.toTransitionStepView(
                        transitionStepService.updateTransitionStepAnsible(executionId, executionStepId, updateExecutionStepAnsibleRequest)
                )
        ).build();
    }

}
