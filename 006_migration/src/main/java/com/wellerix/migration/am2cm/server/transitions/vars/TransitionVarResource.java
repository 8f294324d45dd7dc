/*
 * REST sub-resource that reads and saves the UI variables of one transition. Both endpoints look
 * up the transition by the id stored through setTransitionId. They pass it to TransitionVarService
 * and map the returned variables to views with TransitionMapper.
 */
package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class TransitionVarResource {

    /**
     * Mutable per-instance state that both endpoints read. It must be set through setTransitionId
     * before either endpoint is called.
     */
    private Long transitionId;
    private final TransitionVarService transitionVarService;
    private final TransitionService transitionService;

    public TransitionVarResource(TransitionVarService transitionVarService, TransitionService transitionService) {
        this.transitionVarService = transitionVarService;
        this.transitionService = transitionService;
    }

    /**
     * Runs in a transaction, so the lookup and the variable read share one persistence context
     * while the views are mapped.
     */
    @GET
    @Transactional
    public List<TransitionVarView> getTransitionVars() {
        Transition transition = transitionService.getTransition(transitionId);

        return TransitionMapper.toTransitionVarViews(transitionVarService.getUITransitionVars(transition));
    }

    @POST
    public List<TransitionVarView> saveTransitionVars(List<TransitionVarView> transitionVarViews) {
        Transition transition = transitionService.getTransition(transitionId);

        return TransitionMapper.toTransitionVarViews(
                transitionVarService.saveUITransitionVars(transition, transitionVarViews));

    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
