/*
 * Serves REST endpoints for policies: listing them a page at a time, creating them from a request
 * body, starting definition generation and refreshing replication statuses. Each handler hands its
 * work to the injected service, generator or transition provider and wraps the outcome in a
 * Response. Listing and creation are scoped by the transitionId field, which only setTransitionId
 * assigns, so that setter must run before those endpoints get a real id.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;

import java.util.Optional;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class RMPolicyResource {

    /**
     * Mutable and not injected, so it stays null until setTransitionId runs, and that null then
     * reaches the service and provider calls.
     */
    private Long transitionId;

    private final RMPolicyService rmPolicyService;

    private final RMPolicyGenerator rmPolicyGenerator;

    private final TransitionProvider transitionProvider;

    public RMPolicyResource(RMPolicyService rmPolicyService, RMPolicyGenerator rmPolicyGenerator,
                            TransitionProvider transitionProvider) {
        this.rmPolicyService = rmPolicyService;
        this.rmPolicyGenerator = rmPolicyGenerator;
        this.transitionProvider = transitionProvider;
    }

    /**
     * Missing paging parameters default to page 0 with 50 policies per page. Given values are
     * passed on without range checks.
     */
    @GET
    public Response getPolicies(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                @QueryParam("pageSize") Optional<Integer> pageSize) {
        return Response
                .ok(rmPolicyService.getPolicies(
                        transitionId,
                        pageNumber.orElse(0),
                        pageSize.orElse(50)))
                .build();
    }

    @POST
    public Response createRmPolicies(CreateRMPolicyRequest createRMPolicyRequest) {
        // Resolves the transition object from the stored id and builds fresh options from the
        // service, then sends the service's result back as the 200 body.
        return Response
                .ok(rmPolicyService.createPolicies(transitionProvider.getTransition(transitionId),
                        createRMPolicyRequest, rmPolicyService.createPolicyOptions()))
                .build();
    }

    /**
     * Replies 202 Accepted with an empty body. No generated definitions are returned to the
     * caller.
     */
    @POST
    @Path("/generate")
    public Response generatePolicies() {
        rmPolicyGenerator.generatePolicyDefinitions();
        return Response.accepted().build();
    }

    /**
     * The transaction spans the whole refresh, so status changes across both services commit
     * together.
     */
    @POST
    @Path("/refresh-status")
    @Transactional
    public Response refreshReplicationStatuses() {
        rmPolicyService.refreshStatuses();
        return Response.ok().build();
    }


    /**
     * Feeds both getPolicies and createRmPolicies.
     */
    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
