/*
 * REST resource, restricted to the migrator role, that returns the state view of a single
 * transition. The transition id is set on the resource through a setter instead of being bound
 * from a request parameter, and the GET handler passes it to TransitionStateService.
 */
package com.wellerix.migration.cma.core.transitions.state;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;

import lombok.Setter;

@RestResource
@RolesAllowed({ "ROLE_CMA_MIGRATOR" })
public class TransitionStateResource {

    // Must be set before getTransitionState is called; otherwise null is passed on to the service.
    @Setter
    private Long transitionId;
    private final TransitionStateService transitionStateService;

    public TransitionStateResource(TransitionStateService transitionStateService) {
        this.transitionStateService = transitionStateService;
    }

    @GET
    public TransitionStateView getTransitionState() {
        return transitionStateService.getTransitionState(transitionId);
    }

}
