/*
 * Serves the steps of one transition over REST to ROLE_CMA_MIGRATOR callers. A GET lists them, and
 * a PUT on a step id applies an UpdateTransitionStepAnsibleRequest to that step. Each reply is
 * mapped to views by TransitionMapper. The transition id comes from a setter rather than from the
 * path, so it must be set before either method runs.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;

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
public class TransitionStepResource {

    /**
     * The PUT finds the step by stepId within this transition.
     */
    @Setter
    private Long transitionId;

    private final TransitionStepService transitionStepService;

    public TransitionStepResource(TransitionStepService transitionStepService) {
        this.transitionStepService = transitionStepService;
    }

    /**
     * The service call and the mapping to views run inside one transaction.
     */
    @GET
    @Transactional
    public List<TransitionStepView> getTransitionSteps() {
        return TransitionMapper.toTransitionStepViews(transitionStepService.getTransitionSteps(transitionId));
    }

    @PUT
    @Path("/{stepId}")
    @Transactional
    public Response updateTransitionStepAnsible(@PathParam("stepId") Long transitionStepId, UpdateTransitionStepAnsibleRequest updateTransitionStepAnsibleRequest) {
        // Replies 200 OK with the updated step mapped to a view.
        return Response.ok(TransitionMapper.toTransitionStepView(
                transitionStepService.updateTransitionStepAnsible(
                        transitionId,
                        transitionStepId,
                        updateTransitionStepAnsibleRequest))
        ).build();
    }
}
