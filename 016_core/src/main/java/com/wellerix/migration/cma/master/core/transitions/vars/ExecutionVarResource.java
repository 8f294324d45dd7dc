/*
 * Serves a transition's UI variables over HTTP to callers with ROLE_CMA_MIGRATOR. Both endpoints
 * first resolve a Transition from executionId, then have TransitionVarService read or save its UI
 * variables. TransitionMapper then turns the result into ExecutionVarView objects, using
 * CredentialService.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;

import java.util.List;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ExecutionVarResource {

    /**
     * Both endpoints pass this straight to getTransition, so it must be set before either one
     * runs.
     */
    @Setter
    private Long executionId;
    private final TransitionVarService transitionVarService;
    private final TransitionService transitionService;
    private final CredentialService credentialService;

    public ExecutionVarResource(TransitionVarService transitionVarService,
                                TransitionService transitionService,
                                CredentialService credentialService) {
        this.transitionVarService = transitionVarService;
        this.transitionService = transitionService;
        this.credentialService = credentialService;
    }

    @Transactional
    @GET
    public List<ExecutionVarView> getExecutionVars() {
        // The read runs inside one transaction, so the transition lookup, the variable load and
        // the mapping share a persistence context.
        Transition transition = transitionService.getTransition(executionId);
        return TransitionMapper.toTransitionVarViews(credentialService,transitionVarService.getUITransitionVars(transition), true);
    }

    @POST
    public List<ExecutionVarView> saveExecutionVars(List<ExecutionVarView> executionVarViews) {
        Transition transition = transitionService.getTransition(executionId);
        // The response is built from what saveUITransitionVars returns, not from the request list,
        // so it shows the stored result.
        return TransitionMapper.toTransitionVarViews(credentialService,transitionVarService.saveUITransitionVars(transition, executionVarViews), true);
    }

}
