/*
 * Serves a page of a transition's RM policies over HTTP GET to callers holding ROLE_CMA_MIGRATOR,
 * and delegates the lookup to RMPolicyProvider.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class RMPolicyResource {
  /**
   * Set from outside before getPolicies runs; the value is passed to the provider unchecked.
   */
  @Setter
  private Long transitionId;
  private final RMPolicyProvider rmPolicyService;

  public RMPolicyResource(RMPolicyProvider rmPolicyService) {
    this.rmPolicyService = rmPolicyService;
  }

  @GET
  public Response getPolicies(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                              @QueryParam("pageSize") Optional<Integer> pageSize) {
    // Missing query parameters fall back to page 0 with 50 entries per page.
    return Response.ok(rmPolicyService.getPolicies(transitionId, pageNumber.orElse(0), pageSize.orElse(50))).build();
  }
}
