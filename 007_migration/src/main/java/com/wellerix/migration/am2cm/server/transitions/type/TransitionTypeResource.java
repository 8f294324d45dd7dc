/*
 * Exposes a GET endpoint listing every stored transition type: the service loads the entities and
 * TransitionMapper converts them into TransitionTypeView objects returned as the response.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;

import java.util.List;

import javax.ws.rs.GET;

@RestResource
public class TransitionTypeResource {

    private final TransitionTypeService transitionTypeService;

    public TransitionTypeResource(TransitionTypeService transitionTypeService) {

        this.transitionTypeService = transitionTypeService;
    }

    @GET
    public List<TransitionTypeView> getTransitionTypes() {

        return TransitionMapper.toTransitionTypeViews(transitionTypeService.getTransitionTypes());
    }

}
