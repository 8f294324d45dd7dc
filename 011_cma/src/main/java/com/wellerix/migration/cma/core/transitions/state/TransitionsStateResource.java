/*
 * Exposes a GET endpoint, limited to ROLE_CMA_MIGRATOR callers, that returns the state of all
 * transitions from TransitionStateService without further processing.
 */
package com.wellerix.migration.cma.core.transitions.state;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class TransitionsStateResource {

    private final TransitionStateService transitionStateService;

    public TransitionsStateResource(TransitionStateService transitionStateService) {
        this.transitionStateService = transitionStateService;
    }

    @GET
    public TransitionsStateView getAllTransitionState() {
        return transitionStateService.getAllTransitionState();
    }
}
