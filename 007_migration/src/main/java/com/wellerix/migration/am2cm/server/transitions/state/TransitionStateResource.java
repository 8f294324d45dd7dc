/*
 * REST resource returning the state view of one transition, whose id is held in a mutable field
 * rather than taken from a method parameter.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.core.RestResource;

import javax.ws.rs.GET;

@RestResource
public class TransitionStateResource {

    private Long transitionId;

    private final TransitionStateService transitionStateService;

    public TransitionStateResource(final TransitionStateService transitionStateService) {
        this.transitionStateService = transitionStateService;
    }

    @GET
    public TransitionStateView getTransitionState() {
        return transitionStateService.getTransitionState(transitionId);
    }

    public void setTransitionId(final Long transitionId) {
        this.transitionId = transitionId;
    }
}
