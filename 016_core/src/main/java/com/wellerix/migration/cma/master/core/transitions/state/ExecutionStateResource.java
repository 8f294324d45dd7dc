/*
 * Serves an HTTP GET that returns the state view of a single execution to callers with the
 * ROLE_CMA_MIGRATOR role, looking it up in TransitionStateService by executionId.
 */
package com.wellerix.migration.cma.master.core.transitions.state;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;

import lombok.Setter;

@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
public class ExecutionStateResource {
    // Must be set before getExecutionState runs; its value is passed unchecked as the transition
    // id.
    @Setter
    private Long executionId;

    private final TransitionStateService transitionStateService;

    public ExecutionStateResource(TransitionStateService transitionStateService) {
        this.transitionStateService = transitionStateService;
    }

    @GET
    public ExecutionStateView getExecutionState() {
        return transitionStateService.getTransitionState(executionId);
    }

}
