/*
 * REST endpoint, limited to ROLE_CMA_MIGRATOR, that posts an action against a transition and lists
 * the actions recorded for it. transitionId is injected through its setter, and both methods read
 * that field, so it must be set before either runs.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;

import java.util.List;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TransitionActionResource {

    @Setter
    private Long transitionId;
    private final TransitionActionService transitionActionService;

    public TransitionActionResource(TransitionActionService transitionActionService) {
        this.transitionActionService = transitionActionService;
    }


    @POST
    public TransitionActionResponse performAction(TransitionActionRequest request) {
        // Passes clearQueue as true, so a START or RESTART sent here first clears the transition's
        // queued actions.
        return transitionActionService.performUserAction(transitionId, request, true);
    }

    @GET
    public List<TransitionAction> getTransitionActions() {
        return transitionActionService.getTransitionActions(transitionId);
    }
}
