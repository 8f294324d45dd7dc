/*
 * Serves a GET endpoint, limited to the ROLE_CMA_MIGRATOR role, that lists every stored transition
 * type: the service loads the entities and TransitionMapper turns them into TransitionTypeView
 * objects for the response.
 */
package com.wellerix.migration.cma.core.transitions.type;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;

import java.util.List;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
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
