/*
 * REST resource whose GET returns the state of every transition in one response, the same snapshot
 * that publishCurrentState broadcasts as a server-sent event.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.core.RestResource;

import javax.ws.rs.GET;

@RestResource
public class TransitionsStateResource {

    private final TransitionStateService transitionStateService;

    public TransitionsStateResource(final TransitionStateService transitionStateService) {
        this.transitionStateService = transitionStateService;
    }

    @GET
    public TransitionsStateView getAllTransitionState() {
        return transitionStateService.getAllTransitionState();
    }
}
