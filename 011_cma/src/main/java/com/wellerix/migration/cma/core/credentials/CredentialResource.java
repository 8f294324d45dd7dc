/*
 * Serves credentials over JAX-RS GET endpoints to callers with the ROLE_CMA_MIGRATOR role. Each
 * lookup goes through CredentialService, and CredentialMapper turns the entities into views before
 * they are returned.
 */
package com.wellerix.migration.cma.core.credentials;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class CredentialResource {

    private final CredentialService credentialService;

    public CredentialResource(CredentialService credentialService) {
        this.credentialService = credentialService;
    }

    @GET
    public List<CredentialView> getCredentials() {
        // Returns every credential the service gives back, mapped one to one into views.
        return CredentialMapper.toCredentialViews(credentialService.getCredentials());
    }

    @GET
    @Path("/servers")
    public Response getServerCredential(
            @QueryParam("serverUrl") Optional<String> serverUrl,
            @QueryParam("fallbackTypeId") Optional<String> fallbackTypeId) {
        // One server credential is looked up only when both query parameters are present. If
        // either one is missing, the whole list of server credentials is returned instead, so a
        // serverUrl sent alone is ignored.
        if (serverUrl.isPresent() && fallbackTypeId.isPresent()) {
            return Response.ok(CredentialMapper.toCredentialView(credentialService
                    .getServerCredential(serverUrl.get(), fallbackTypeId.get(), true))).build();
        } else {
            return Response.ok(
                    CredentialMapper.toCredentialViews(credentialService.getServerCredentials(true)))
                    .build();
        }
    }
}
