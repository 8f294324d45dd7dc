/*
 * REST entry point, open only to the migrator role, for triggering an action on one execution and
 * listing the actions recorded for it. Both endpoints use the execution id set on the resource as
 * the transition id and delegate to the action service.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
public class ExecutionActionResource {

    /**
     * Must be set before either endpoint is called; it is passed on as the transition id.
     */
    @Setter
    private Long executionId;
    private final TransitionActionService transitionActionService;

    @POST
    public ExecutionActionResponse performAction(ExecutionActionRequest request) {
        // Passes clearQueue as true, so a user's START or RESTART empties the transition's action
        // queue before it is enqueued.
        return transitionActionService.performUserAction(executionId, request, true);
    }

    @GET
    public List<ExecutionActionView> getExecutionActions() {
        return TransitionMapper.toExecutionActionViews(transitionActionService.getTransitionActions(executionId));
    }

}
