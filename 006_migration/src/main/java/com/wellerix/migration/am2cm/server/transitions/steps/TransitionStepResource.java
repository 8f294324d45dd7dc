/*
 * REST endpoints for the steps of one transition: one lists all of them, and one replaces a step's
 * extra Ansible tags with the raw request body. Results pass through TransitionMapper into views.
 * The transition id is not set by the constructor, so setTransitionId must be called before either
 * request method runs; otherwise both pass a null transition id to the service.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import lombok.RequiredArgsConstructor;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@RequiredArgsConstructor
public class TransitionStepResource {


    private Long transitionId;

    private final TransitionStepService transitionStepService;

    @GET
    @Transactional
    public List<TransitionStepView> getTransitionSteps() {
        return TransitionMapper.toTransitionStepViews(transitionStepService.getTransitionSteps(transitionId));
    }

    @PUT
    @Path("/{stepId}")
    @Transactional
    public Response updateTransitionStepAnsibleTags(@PathParam("stepId") Long transitionStepId, String extraTags) {
        return Response.ok(TransitionMapper.toTransitionStepView(transitionStepService.updateTransitionStepAnsibleTags(transitionId, transitionStepId, extraTags))).build();
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
