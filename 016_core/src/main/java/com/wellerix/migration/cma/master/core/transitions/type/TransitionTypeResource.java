/*
 * REST resource that returns all transition types as views to callers holding ROLE_CMA_MIGRATOR.
 */
package com.wellerix.migration.cma.master.core.transitions.type;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;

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

    /**
     * Loads the entities through the service's read-only transaction and converts them with
     * TransitionMapper before returning.
     */
    @GET
    public List<TransitionTypeView> getTransitionTypes() {
        return TransitionMapper.toTransitionTypeViews(transitionTypeService.getTransitionTypes());
    }
}
