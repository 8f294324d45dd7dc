/*
 * Exposes one transition's config changes over REST. GET lists the stored changes for the
 * transitionId set on this resource, and POST hands a change to the service, which stores it and
 * applies it to the tool's ini files.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.TransitionConfigChange;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;

import java.util.List;

import lombok.Setter;

@RestResource
public class TransitionConfigChangeResource {

    @Setter
    Long transitionId;
    private final TransitionConfigChangeService configChangeService;

    public TransitionConfigChangeResource(TransitionConfigChangeService configChangeService) {
        this.configChangeService = configChangeService;
    }

    @GET
    public List<TransitionConfigChange> getTransitionConfigChanges() {
        return configChangeService.getTransitionConfigChanges(transitionId);
    }

    /**
     * The service checks the body's own transition id, not the transitionId field, against the
     * current context.
     */
    @POST
    public TransitionConfigChange executeTransitionConfigChange(TransitionConfigChange transitionConfigChanges) {
        return configChangeService.executeTransitionConfigChange(transitionConfigChanges);
    }

}
