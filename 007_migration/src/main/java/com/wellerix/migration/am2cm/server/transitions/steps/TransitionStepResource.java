/*
 * REST endpoints that list a transition's steps and change one step's extra Ansible tags. They
 * call TransitionStepService and turn entities into views with TransitionMapper. The transition
 * comes from a field instead of the path, so one instance serves only the transition last set.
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

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class TransitionStepResource {

    private final TransitionStepService transitionStepService;

    /**
     * Both handlers read this, so setTransitionId must be called before a request is handled.
     */
    private Long transitionId;

    public TransitionStepResource(TransitionStepService transitionStepService) {
        this.transitionStepService = transitionStepService;
    }

    @GET
    @Transactional
    public List<TransitionStepView> getTransitionSteps() {
        // Returns the flat list of all steps, children included, as the repository query gives
        // them.
        return TransitionMapper.toTransitionStepViews(transitionStepService.getTransitionSteps(transitionId));
    }

    /**
     * The body is the raw comma-separated extra tags. A step of another transition is not found.
     */
    @PUT
    @Path("/{id}")
    @Transactional
    public Response updateTransitionStepAnsibleTags(@PathParam("id") Long transitionStepId,
                                                         String extraTags) {
        // The service throws IllegalArgumentException for tags outside letters, digits, '-', '_'
        // and ','. The returned view shows the rewritten commands.
        return Response.ok(TransitionMapper.toTransitionStepView(transitionStepService.updateTransitionStepAnsibleTags(transitionId,
                transitionStepId, extraTags))).build();
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

}
