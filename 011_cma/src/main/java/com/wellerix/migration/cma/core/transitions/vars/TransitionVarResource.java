/*
 * Serves a transition's variables over REST to callers with the migrator role. Reads return the
 * transition's UI variables, and writes save the posted views and return the saved result. Both
 * are rendered to views through the mapper together with the credential service.
 */
package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.core.transitions.TransitionService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;

import java.util.List;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

/**
 * REST resource for the variables of a transition. It is scoped by the transition ID set on it.
 */
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RestResource
public class TransitionVarResource {
    private final TransitionVarService transitionVarService;
    private final TransitionService transitionService;
    private final CredentialService credentialService;
    /**
     * Must be set before either request method runs, since both look up the transition by this id.
     */
    @Setter
    private Long transitionId;

    public TransitionVarResource(
            TransitionVarService transitionVarService,
            TransitionService transitionService,
            CredentialService credentialService) {

        this.transitionVarService = transitionVarService;
        this.transitionService = transitionService;
        this.credentialService = credentialService;
    }

    /**
     * Runs the lookup and the mapping in one transaction; the save endpoint below carries no
     * transaction annotation of its own.
     */
    @GET
    @Transactional
    public List<TransitionVarView> getTransitionVars() {
        Transition transition = transitionService.getTransition(transitionId);
        return TransitionMapper.toTransitionVarViews(
                credentialService, transitionVarService.getUITransitionVars(transition), true
        );
    }

    @POST
    public List<TransitionVarView> saveTransitionVars(List<TransitionVarView> transitionVarViews) {
        // Loads the transition first and passes it whole to the service, together with the posted
        // views.
        Transition transition = transitionService.getTransition(transitionId);
        return TransitionMapper.toTransitionVarViews(credentialService,
                transitionVarService.saveUITransitionVars(transition, transitionVarViews), true
        );
    }
}
